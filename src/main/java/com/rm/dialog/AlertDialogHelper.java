package com.rm.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;

import com.rm.R;
import com.rm.util.StringUtil;

/**
 * Builds alert dialogs with yes, no and ok labels from resources, using listeners fixed at
 * construction.
 */
public class AlertDialogHelper {

	private AlertDialog dialog;
	private AlertDialog.Builder builder;
	private Activity contextActivity;

	private final String POS_BTN_TEXT;
	private final String NEG_BTN_TEXT;
	private final String OK_BTN_TEXT;

	private DialogInterface.OnClickListener positiveBtnListener;
	private DialogInterface.OnClickListener negativeBtnListener;
	private DialogInterface.OnDismissListener dismissListener;

	public AlertDialogHelper(Activity cntx) {

		contextActivity = cntx;
		// Button labels are read once, when the helper is built.
		POS_BTN_TEXT = contextActivity.getString(R.string.general_yes);
		NEG_BTN_TEXT = contextActivity.getString(R.string.general_no);
		OK_BTN_TEXT = contextActivity.getString(R.string.general_ok);
	}

	public AlertDialogHelper(Activity cntx, DialogInterface.OnDismissListener dismissListener) {
		this(cntx);
		this.dismissListener = dismissListener;
	}

	public AlertDialogHelper(Activity cntx, DialogInterface.OnClickListener posBtnlistener, DialogInterface.OnClickListener negBtnlistener) {
		this(cntx);

		this.positiveBtnListener = posBtnlistener;
		this.negativeBtnListener = negBtnlistener;
	}

	public void createAndShowDialog(String dialogText, String title) {
		createAndShowDialog(dialogText, 0, title, false);
	}

	/**
	 * The fromResource flag set to true makes the resource id supply the message, and the null
	 * text is ignored.
	 */
	public void createAndShowDialog(int resourceId, String title) {
		createAndShowDialog(null, resourceId, title, true);
	}

	/**
	 * Helper method to create and show the regular dialog.
	 * 
	 * @param dialogText
	 *            the string text. Pass {@code null} if using @idResource
	 * @param idResource
	 *            the resouce id to fetch message from. 0 if using @stringText
	 * @param title
	 *            the dialog title
	 * @param fromResource
	 *            the bool to indicate which one is passed, String or id
	 */
	private void createAndShowDialog(String dialogText, int idResource, String title, boolean fromResource) {

		// A screen that was left or rotated away while its work ran has no window to show on.
		if (contextActivity.isFinishing() || contextActivity.isChangingConfigurations()) {
			return;
		}
		builder = new AlertDialog.Builder(contextActivity);
		// Each call replaces the builder and dialog fields, so only the latest dialog is held.
		dialog = builder.create();
		if (fromResource) {
			dialog.setMessage(contextActivity.getString(idResource));
		}
		else
			dialog.setMessage(dialogText);
		// The single neutral OK button only dismisses.
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, OK_BTN_TEXT, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if (StringUtil.isNullOrEmpty(title)) {
			// A null or empty title hides the title bar. requestFeature must run before the dialog
			// content is created, so it stays ahead of show().
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		else
			dialog.setTitle(title);
		dialog.setCancelable(true);
		// The dialog can be dismissed with back or by touching outside it.
		dialog.setCanceledOnTouchOutside(true);
		// If passed, set the dismiss listener
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}

		dialog.show();
	}

	/**
	 * Helper method to create Confirmation Dialog.
	 * 
	 * @param dialogText
	 *            the message of the dialog
	 * @param title
	 *            the dialog title, no title is shown if empty
	 * @return the created dialog, not yet shown
	 */
	public AlertDialog createConfirmationDialog(String dialogText, String title) {

		builder = new AlertDialog.Builder(contextActivity);
		dialog = builder.create();
		dialog.setMessage(dialogText);

		if (StringUtil.isNullOrEmpty(title)) {
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		else
			dialog.setTitle(title);

		// A null listener still shows the button, which then only closes the dialog.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, POS_BTN_TEXT, positiveBtnListener);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, NEG_BTN_TEXT, negativeBtnListener);

		dialog.setCancelable(true);
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}

		// The dialog is returned unshown, and the caller shows it.
		return dialog;
	}

}

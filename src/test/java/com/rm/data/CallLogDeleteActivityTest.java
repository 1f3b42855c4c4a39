/*
 * Checks deleting stored calls from the screen that the summary's manage-data list opens at
 * position 2, and a confirmation dialog built without listeners. confirm opens the delete menu,
 * checks that the dialog asks the delete question, presses the given button and calls
 * Phone.settle. Each test calls Phone.install itself, since there is no shared setup.
 */
package com.rm.data;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.ListView;

import com.rm.CalldurationSummaryActivity;
import com.rm.R;
import com.rm.dialog.AlertDialogHelper;
import com.rm.persistence.AppPersistenceManager;
import com.rm.vo.GenericDisplayBean;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallLogDeleteActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void confirm(CallLogDeleteActivity activity, int button) {
		shadowOf(activity).clickMenuItem(R.id.menuDeleteLogs);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.confirm_delete_log), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		Phone.settle();
	}

	@Test
	public void deletesTheLastHoursCallsOnlyAfterYesAndTheSummaryReloads() {
		Phone.install();
		long now = System.currentTimeMillis();
		// Three calls fall within the last hour, at 10, 20 and 30 minutes ago, and one is three
		// days old. Only that outgoing 100-second call should survive a last-hour delete.
		Phone.addCall("+15550101000", now - 3 * 24 * 3600000L, CallLog.Calls.OUTGOING_TYPE, 100);
		Phone.addCall("+15550101000", now - 600000, CallLog.Calls.OUTGOING_TYPE, 50);
		Phone.addCall("+15550102000", now - 1200000, CallLog.Calls.INCOMING_TYPE, 30);
		Phone.addCall("+15550103000", now - 1800000, CallLog.Calls.MISSED_TYPE, 0);
		CalldurationSummaryActivity summary = Robolectric.buildActivity(CalldurationSummaryActivity.class).setup().get();
		Phone.settle();
		shadowOf(summary).clickMenuItem(R.id.menuManageDataSA);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		Intent started = shadowOf(summary).getNextStartedActivity();
		CallLogDeleteActivity activity = Robolectric.buildActivity(CallLogDeleteActivity.class, started).setup().get();

		// last hour and all call types are checked from the start
		confirm(activity, DialogInterface.BUTTON_NEGATIVE);
		// Pressing No leaves all four calls in place.
		assertEquals(4, AppPersistenceManager.getInstance(app).fetchAllCallLogs().size());

		confirm(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.info_delete_success),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, AppPersistenceManager.getInstance(app).fetchAllCallLogs().size());

		// Returning RESULT_OK to the summary makes it rebuild its rows. Outgoing shows the
		// surviving 100 seconds as 1 minute 40 seconds, incoming is back to zero, and the missed
		// row lists only a count.
		shadowOf(summary).receiveResult(started, CallLogDeleteActivity.RESULT_OK, null);
		ListView rows = (ListView) summary.findViewById(R.id.listViewSummary);
		assertEquals("Total calls: 1\n0 days, 0hours, 1minutes, 40 seconds", ((GenericDisplayBean) rows.getAdapter().getItem(0)).getAdditionalInfo());
		assertEquals("Total calls: 0\n0 days, 0hours, 0minutes, 0 seconds", ((GenericDisplayBean) rows.getAdapter().getItem(1)).getAdditionalInfo());
		assertEquals("Total calls: 0", ((GenericDisplayBean) rows.getAdapter().getItem(2)).getAdditionalInfo());
	}

	@Test
	public void aConfirmationBuiltWithoutListenersClosesOnEitherButton() {
		Phone.install();
		CallLogDeleteActivity activity = Robolectric.buildActivity(CallLogDeleteActivity.class).setup().get();
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			// A new dialog is built each round, since the click in the previous round closed the
			// old one.
			AlertDialog dialog = new AlertDialogHelper(activity).createConfirmationDialog("Sure?", "Delete");
			dialog.show();
			dialog.getButton(button).performClick();
			Phone.settle();
			// Neither button has a listener, yet clicking either one still closes the dialog.
			assertFalse(dialog.isShowing());
		}
	}
}

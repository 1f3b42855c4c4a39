/*
 * Lets the user pick a folder and export call logs there as a CSV file, then offers to share it.
 * The export menu item calls exportLogs, which builds the file name, binds CallLogExportService
 * and registers the progress receiver. onServiceConnected then starts BackgroundWorker, which runs
 * the service's handledIntent off the UI thread. The service's broadcasts drive a horizontal
 * progress dialog. When the worker finishes, it unbinds, unregisters and shows the share prompt if
 * the CSV exists. mIsBound and mReceiversRegistered keep the unbind and unregister calls from
 * lifecycle callbacks and from the worker from running twice.
 */
package com.rm.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rm.AppContext;
import com.rm.R;
import com.rm.constants.Constants;
import com.rm.data.services.CallLogExportService;
import com.rm.dialog.AlertDialogHelper;
import com.rm.filechooser.FileChooserActivity;
import com.rm.util.DateUtil;

import java.io.File;
import java.util.Date;

public class CallLogExportActivity extends SherlockActivity {

	private Button btnBrowse;
	private TextView txtFolderPath;
	private CallLogExportService service;
	private boolean mIsBound = false;
	private boolean mReceiversRegistered = false;
	private final Handler mHandler = new Handler();
	private ProgressDialog progressDialog;
	private String progressTitle = "";
	private String folderName = "";
	private String fileName = "";
	private AdView adView;

	/**
	 * Request code for the folder chooser; onActivityResult ignores results carrying any other
	 * code.
	 */
	private final int REQUEST_FOLDER_CHOOSER = 123456789;
	private Intent intentService;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.export_logs);
		setTitle(R.string.title_export_log);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		txtFolderPath = (TextView) findViewById(R.id.txtDirPath);
		btnBrowse = (Button) findViewById(R.id.btnBrowse);

		// The label and folderName start with the same SD card location, so exporting without
		// browsing writes there.
		txtFolderPath.setText(AppContext.getSdCardLocation());
		progressTitle = getString(R.string.title_export_progress);
		folderName = AppContext.getSdCardLocation();

		btnBrowse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes the path currently shown so the chooser opens at the last chosen folder;
				// the import screen sends FILE_CHOOSER_FILE in the FILE_CHOOSER_FOLDER extra
				// instead of this constant.
				intent.putExtra(
						Constants.FILE_CHOOSER_PATH,
						txtFolderPath.getText());
				intent.putExtra(Constants.FILE_CHOOSER_FOLDER,
						Constants.FILE_CHOOSER_FOLDER);
				intent.setClass(CallLogExportActivity.this,
						FileChooserActivity.class);
				startActivityForResult(intent, REQUEST_FOLDER_CHOOSER);
			}
		});

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_export_log, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		case R.id.menuExportLog:
			exportLogs();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQUEST_FOLDER_CHOOSER) {
				// Only a RESULT_OK reply with data replaces folderName, so cancelling the chooser
				// keeps the previous folder.
				folderName = data.getExtras().getString(
						Constants.FILE_CHOOSER_RESPONSE_PATH);
				txtFolderPath.setText(folderName);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The receiver is dropped on pause and re-registered in onResume, so progress broadcasts
		// sent while the screen is in the background are not seen.
		unregisterBroadCastRcvr();
	}

	private void unregisterBroadCastRcvr() {
		if (mReceiversRegistered) {
			unregisterReceiver(mIntentReceiver);
			mReceiversRegistered = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerBroadCastRcvr();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		// mIsBound is set once the bind is requested, so a screen closed before the connection
		// arrives still unbinds.
		doUnBindService();
	}

	private void doUnBindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * Method to start the call log export process.
	 */
	private void exportLogs() {
		// Today's date is formatted with slashes and every slash is stripped, so the name holds
		// only the date characters and two exports on the same day get the same name.
		String today = DateUtil.getFormattedDateStr(new Date().getTime(),
				DateUtil.DATE_FORMAT_SLASH_ONLY_DATE);
		fileName = "call-logs-" + today.replaceAll("/", "");
		doBindService();
		// Registering here as well as in onResume is harmless because the flag turns a second
		// registration into a no-op.
		registerBroadCastRcvr();
	}

	private void registerBroadCastRcvr() {
		if (!mReceiversRegistered) {
			IntentFilter intentToReceiveFilter = new IntentFilter();
			intentToReceiveFilter.addAction(CallLogExportService.CUSTOM_INTENT);
			registerReceiver(mIntentReceiver, intentToReceiveFilter, null,
					mHandler);
			mReceiversRegistered = true;
		}
	}

	private void doBindService() {
		intentService = new Intent(this, CallLogExportService.class);
		intentService.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// If bindService returns false, onServiceConnected is never called and no worker starts.
		mIsBound = bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Runs the blocking export on a background thread; the owner reference supplies the intent,
	 * folder and file name that the service needs.
	 */
	private class BackgroundWorker extends AsyncTask<Void, Integer, Long> {

		private CallLogExportActivity activity = null;

		BackgroundWorker(CallLogExportActivity owner) {
			activity = owner;
		}

		@Override
		protected Long doInBackground(Void... params) {
			long progress = 10;
			long total = 100;
			long result = progress;
			// Works out (10 / 100f) * 100 = 10, but onProgressUpdate is empty, so the real
			// progress shown comes from the service's broadcasts.
			publishProgress((int) ((result / (float) total) * 100));
			// Blocks this background thread until the service finishes writing; the activity is
			// passed along with the target folder and base file name.
			service.handledIntent(activity.intentService,
					activity.folderName, activity.fileName, activity);
			// The returned 10 is ignored by onPostExecute, which only cleans up.
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(final Long result) {
			// The dialog only exists if at least one progress broadcast arrived, hence the null
			// check.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			doUnBindService();
			unregisterBroadCastRcvr();
			// A screen that was left or rotated away while the export ran has no window to show on.
			if (!isFinishing() && !isChangingConfigurations()) {
				showLogShareOption();
			}
		}

	}

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast relies on the service's binder being its MyBinder; the service reference is
			// then shared with the worker through the outer field.
			CallLogExportActivity.this.service = ((CallLogExportService.MyBinder) service)
					.getService();
			mIsBound = true;
			if (CallLogExportActivity.this.service != null) {
				// A worker starts only when a service instance was obtained; a null service leaves
				// the screen bound but idle.
				new BackgroundWorker(CallLogExportActivity.this).execute();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			CallLogExportActivity.this.service = null;
		}
	};

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The progress percentage travels in the intent's flags field; a dialog is created on
			// the first broadcast, or again after a previous one was dismissed.
			if (intent.getAction().equals(CallLogExportService.CUSTOM_INTENT)) {
				if ((progressDialog == null)
						|| (!progressDialog.isShowing())) {
					progressDialog = new ProgressDialog(
							CallLogExportActivity.this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setMessage(progressTitle);
					progressDialog.show();
				}
				// Progress only moves forward; for example, a broadcast carrying 40 after 55 is
				// already shown is ignored.
				if (intent.getFlags() >= progressDialog.getProgress()) {
					progressDialog.setProgress(intent.getFlags());
				}
			}

			if (intent.getAction().equals(CallLogExportService.CUSTOM_INTENT_DONE)
					&& (progressDialog != null)) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Displays the share log option once exported successfully
	 */
	private void showLogShareOption() {
		// Rebuilds the path the export wrote to, folderName + "/" + fileName + ".csv". If nothing
		// was written there, no prompt is shown.
		String fileFullName = folderName + "/" + fileName + ".csv";
		final File file = new File(fileFullName);
		if (file.exists()) {
			final DialogInterface.OnClickListener positiveBtnListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					shareReportVia(file);
				}
			};
			final DialogInterface.OnClickListener negativeBtnListener = new DialogInterface.OnClickListener() {

				// Declining does nothing beyond closing the dialog.
				public void onClick(DialogInterface dialog, int which) {
				}
			};

			AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
					CallLogExportActivity.this, positiveBtnListener,
					negativeBtnListener);
			AlertDialog dialog = alertDialogHelper.createConfirmationDialog(
					getString(R.string.info_export_success),
					getString(R.string.title_alert_success));
			dialog.show();
		}
	}

	/**
	 * Method is to share the exported data through email, bluetooth or any options
	 * available.
	 */
	private void shareReportVia(File file) {
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// Sends the CSV as an attached stream with a text/plain type. The chooser lets the user
		// pick any app that accepts ACTION_SEND.
		intent.setType("text/plain");
		// The subject resource is filled in with today's date in slash format.
		String subj = getString(R.string.mail_subject,
				DateUtil.getFormattedDateStr(new Date().getTime(),
						DateUtil.DATE_FORMAT_SLASH_ONLY_DATE));
		intent.putExtra(Intent.EXTRA_SUBJECT, subj);
		intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(Intent.createChooser(intent,
				getString(R.string.title_share_logs)));
	}

}

/*
 * Lets the user pick a CSV file and import call logs from it through CallLogExportService. It uses
 * the same bind-then-work pattern as the export screen: the menu item binds the service and
 * registers the receiver, and onServiceConnected starts BackgroundWorker. The worker runs
 * importData and records a CDExpection's message key. Broadcasts first show a spinner, and ones
 * with the SWITCH_PROGRESS extra replace it with a horizontal progress dialog. On success, a
 * dialog whose dismissal finishes the screen is shown and AppContext.isReloadSummaryNeeded is set.
 * On failure, the captured message key is shown in an error dialog.
 */
package com.rm.data;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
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
import com.rm.exception.CDExpection;
import com.rm.filechooser.FileChooserActivity;

import java.util.ArrayList;

public class CallLogImportActivity extends SherlockActivity {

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

	private final int REQUEST_FOLDER_CHOOSER = 123456789;
	private Intent intentService;
	private AdView adView;
	/**
	 * Extension filter handed to the chooser; onCreate adds "csv" so only CSV files are offered.
	 */
	ArrayList<String> filters = new ArrayList<String>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.import_logs);
		setTitle(R.string.title_import);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		txtFolderPath = (TextView) findViewById(R.id.txtDirPathIL);
		btnBrowse = (Button) findViewById(R.id.btnBrowseIL);

		progressTitle = getString(R.string.title_import_process);
		folderName = AppContext.getSdCardLocation();
		filters.add("csv");
		btnBrowse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Unlike the export screen, the chooser always opens at the SD card location
				// rather than at the current selection.
				intent.putExtra(
						Constants.FILE_CHOOSER_PATH,
						AppContext.getSdCardLocation());
				intent.putExtra(Constants.FILE_CHOOSER_FOLDER,
						Constants.FILE_CHOOSER_FILE);
				intent.setClass(CallLogImportActivity.this,
						FileChooserActivity.class);
				intent.putExtra(
						Constants.FILE_CHOOSER_FILTERS,
						filters);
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
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_import_log, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		case R.id.menuImportLog:
			importLogs();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQUEST_FOLDER_CHOOSER) {
				// fileName holds the full path returned by the chooser; until a file is chosen it
				// keeps its initial empty string, and importLogs uses whatever it holds.
				fileName = data.getExtras().getString(
						Constants.FILE_CHOOSER_RESPONSE_PATH);
				txtFolderPath.setText(fileName);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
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
		doUnBindService();
	}

	private void doUnBindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	private void importLogs() {
		// Binding triggers the import through onServiceConnected; the receiver is registered in
		// case the screen has not yet resumed, and the flag prevents a double registration.
		doBindService();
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
		mIsBound = bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);
	}

	private class BackgroundWorker extends AsyncTask<Void, Integer, Boolean> {

		private CallLogImportActivity activity = null;
		/**
		 * Stays 0 unless importData throws; it carries the error text key from the background
		 * thread to onPostExecute.
		 */
		private int msgKey = 0;

		BackgroundWorker(CallLogImportActivity owner) {
			activity = owner;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = true;
			long progress = 10;
			long total = 100;
			// Works out (10 / 100f) * 100 = 10. onProgressUpdate is empty, so this has no visible
			// effect.
			publishProgress((int) ((progress / (float) total) * 100));
			try {
				// Any CDExpection is turned into result false plus its message key, because the
				// error dialog must be built on the UI thread in onPostExecute.
				service.importData(activity.fileName, activity);
			} catch (CDExpection e) {
				msgKey = e.getMessageKey();
				result = false;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Progress UI and service are released before the result dialog appears, so the
			// progress dialog never sits over the message.
			releaseServices();
			doPostImportTask(result, msgKey);
		}

		private void releaseServices() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				// Clearing the reference lets the receiver's null checks create a fresh dialog if
				// another import runs.
				progressDialog = null;
			}
			doUnBindService();
			unregisterBroadCastRcvr();
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			CallLogImportActivity.this.service = ((CallLogExportService.MyBinder) service)
					.getService();
			mIsBound = true;
			if (CallLogImportActivity.this.service != null) {
				new BackgroundWorker(CallLogImportActivity.this).execute();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			CallLogImportActivity.this.service = null;
		}
	};

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		boolean isChanged = false;
		private boolean isInPersistMode;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Read again on every broadcast; a true value asks for the switch from the
			// indeterminate spinner to the horizontal percentage bar.
			isChanged = intent.getExtras().getBoolean(
					CallLogExportService.SWITCH_PROGRESS);
			if (intent.getAction().equals(CallLogExportService.CUSTOM_INTENT)) {
				// Without the switch flag, a spinner is created only when none is showing. With
				// it, any existing dialog is replaced by a new horizontal one starting at 0.
				if (!isChanged && (progressDialog == null
						|| !progressDialog.isShowing())) {
					progressDialog = new ProgressDialog(
							CallLogImportActivity.this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					isInPersistMode = true;
					progressDialog.setMessage(progressTitle);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				} else if (isChanged) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					progressDialog = new ProgressDialog(
							CallLogImportActivity.this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					isInPersistMode = true;
					progressDialog
							.setMessage(getString(R.string.title_import_progress));
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
				// Percent is carried in the intent flags. For example, a switching broadcast with
				// 30 builds a new bar at 0, and since 30 >= 0 it is set to 30.
				if (intent.getFlags() >= progressDialog.getProgress()) {
					if (!isInPersistMode) {
						String msg = getString(R.string.progress_import_process,
								Integer.toString(intent.getFlags()));
						progressDialog.setMessage(msg);
					}
					progressDialog.setProgress(intent.getFlags());
				}

			}
			if (intent.getAction().equals(CallLogExportService.CUSTOM_INTENT_DONE)
					&& (progressDialog != null)) {
				progressDialog.dismiss();
			}
		}
	};

	private void doPostImportTask(final Boolean result, final int msgKey) {
		// Boolean.TRUE.equals treats a null result as a failure instead of throwing on unboxing.
		if (Boolean.TRUE.equals(result)) {
			showSuccessMsg();
			// Set only after a successful import, so the summary reload is requested only when
			// data changed.
			AppContext.isReloadSummaryNeeded = true;
		} else {
			showErrorMsg(msgKey);
		}
	}

	/**
	 * key is the CDExpection message key captured by the worker, or 0 if none was set.
	 */
	private void showErrorMsg(final int key) {
		AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
				CallLogImportActivity.this);
		alertDialogHelper.createAndShowDialog(key,
				getString(R.string.title_error));
	}

	private void showSuccessMsg() {
		final DialogInterface.OnDismissListener dismissCallback = new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing the success dialog in any way finishes this screen.
				finish();
			}
		};

		AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
				CallLogImportActivity.this, dismissCallback);
		alertDialogHelper.createAndShowDialog(R.string.info_import_success,
				getString(R.string.title_success));
	}
}

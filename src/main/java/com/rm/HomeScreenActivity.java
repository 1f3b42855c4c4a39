/*
 * Shows the home list of actions and, on creation or refresh, imports call log rows logged after
 * the stored last update time. checkAndLoadData queries that window; when rows exist it loads the
 * summaries, binds to CallLogUpdateService and registers a receiver, and once the connection
 * arrives BackgroundWorker hands the cursor to the service off the UI thread. When the worker
 * ends, updateCallSummary saves the three summaries and the new timestamp, then unbinds and
 * unregisters. Broadcasts with the service's progress action drive a horizontal progress dialog.
 * onResume re-arms a repeating alarm that starts CallLogService, and list clicks and menu items
 * open the other screens.
 */
package com.rm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rm.background.CallLogService;
import com.rm.background.CallLogUpdateService;
import com.rm.constants.CallType;
import com.rm.constants.Constants;
import com.rm.constants.UIFlowTypeEnum;
import com.rm.data.CallLogDeleteActivity;
import com.rm.data.CallLogExportActivity;
import com.rm.data.CallLogImportActivity;
import com.rm.persistence.AppPersistenceManager;
import com.rm.ui.listAdapter.GenericListViewAdapter;
import com.rm.vo.GenericDisplayBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeScreenActivity extends SherlockActivity {
	private ListView listViewActions = null;
	/**
	 * Rows found by checkAndLoadData: kept open for the background import when non-empty, closed
	 * at once when empty.
	 */
	private Cursor cursor;
	/** The time the import's query ran up to; stored as the last update once the import ends. */
	private long importTime;
	/**
	 * The bind intent, also handed to the service's handledIntent by the worker.
	 */
	private Intent intentService = null;
	/**
	 * Created by the receiver on the first progress broadcast and dismissed when the import ends.
	 */
	private ProgressDialog progressDialog = null;
	private Top10FilterDialogHelper dialogHelper = null;
	/**
	 * Set when the connection arrives and cleared on disconnect; the worker calls it from a
	 * background thread.
	 */
	private CallLogUpdateService service;
	private boolean mIsBound = false;
	/**
	 * Chosen by checkAndLoadData from whether a last update time exists, and read when the
	 * progress dialog is created.
	 */
	private String progressTitle="";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ignoring the sensor keeps the orientation fixed, so turning the device does not recreate
		// the activity while an import holds the cursor and the binding.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.home_screen);
		setTitle(getString(R.string.app_name));
		dialogHelper = new Top10FilterDialogHelper(this);
		listViewActions = (ListView) findViewById(R.id.listViewHS);
		
		// Runs before checkAndLoadData and before any click handler, which read or set AppContext
		// state such as the summary map and the current flow.
		AppContext.init(getApplicationContext());
		
		checkAndLoadData();
		
		//get And Add actions
		
		String[] actions = getResources().getStringArray(R.array.array_actions_hs);
		List<GenericDisplayBean> actionList=new ArrayList<GenericDisplayBean>();
		 // Each action string becomes a bean with empty extra text and resource id 0; list
		 // positions follow the array order, which onItemClick relies on.
		 for(String actionStr:actions)
		 {
			 int resId=0;
			 String addInfo="";
			 actionList.add(new GenericDisplayBean(actionStr, addInfo, resId));
			 
		 }
		
		listViewActions.setAdapter(new GenericListViewAdapter(new GenericListViewAdapter.Config(false, false),this, actionList));

		// attach click listener
		listViewActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow array_actions_hs: 0 summary, 1 search, 2 top-10 dialog, 3 data
				// options; any other position does nothing.
				switch (position) {
				case 0:
					Intent intent = new Intent();
					// The summary opens on outgoing calls, and finish removes the home screen from
					// the back stack.
					intent.putExtra(Constants.CALL_TYPE, CallType.OUTGOING.getValue());
						intent.setClass(HomeScreenActivity.this, CalldurationSummaryActivity.class);
						HomeScreenActivity.this.startActivity(intent);
					AppContext.setCurrentParentFlow(UIFlowTypeEnum.SUMMARY_FLOW);
					finish();
					break;
				case 1:
					openSearch();
					break;
				case 2:
					dialogHelper.createAndShowDialog();
					AppContext.setCurrentParentFlow(UIFlowTypeEnum.TOP_TEN_FLOW);
					break;
				case 3:
					showDataOptionChooser();
					break;	
				}

			}
		});
		

		checkUnfinishedActivity();
	}

	/** Opens the call history search, set to outgoing calls, in place of this screen. */
	private void openSearch() {
		Intent intentSearch = new Intent();
		intentSearch.putExtra(Constants.CALL_TYPE, CallType.OUTGOING.getValue());
		intentSearch.setClass(HomeScreenActivity.this, CallHistorySearchActivity.class);
		HomeScreenActivity.this.startActivity(intentSearch);
		AppContext.setCurrentParentFlow(UIFlowTypeEnum.SEARCH_CALL_HISTORY_FLOW);
		finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		doUnBindService();

	}

	/**
	 * Finishes every activity recorded in AppContext's pushed list, then empties the list so a
	 * later call finishes none of them twice.
	 */
	private void checkUnfinishedActivity() {

		for (Activity act : AppContext.getActivitiesPushed()) {
			act.finish();
		}
		AppContext.getActivitiesPushed().removeAllElements();

	}

	/**
	 * Offers export, import or delete of call log data, each opening its own activity on top of
	 * this screen.
	 */
	private void showDataOptionChooser() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_select_data_option));

		// -1 leaves no item preselected. Items follow select_data_manage_options, as on the summary
		// screen: 0 export, 1 import, 2 delete. The dialog closes after any choice.
		builder.setSingleChoiceItems(R.array.select_data_manage_options, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Intent ei = new Intent();
					ei.setClass(HomeScreenActivity.this, CallLogExportActivity.class);
					HomeScreenActivity.this.startActivity(ei);
					
				} else if (item == 1) {
					Intent ei = new Intent();
					ei.setClass(HomeScreenActivity.this, CallLogImportActivity.class);
					HomeScreenActivity.this.startActivity(ei);
				} else if (item == 2) {
					Intent ei = new Intent();
					ei.setClass(HomeScreenActivity.this, CallLogDeleteActivity.class);
					HomeScreenActivity.this.startActivity(ei);					
				}
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	private void checkAndLoadData() {
		// Stored time in milliseconds; 0 means no import has run yet, which picks the first-run
		// progress title.
		long ldate = AppPersistenceManager.getInstance(getApplicationContext()).getLastDBUpatedTime(true);
		if(ldate==0)
		{
			progressTitle=getString(R.string.init_app);
		}else
		{
			progressTitle=getString(R.string.db_entry_progress);
		}

		// Window is strictly after the last update and up to now. With last 1000 and now 5000,
		// rows dated 1001 to 5000 match; a row at 1000 fell in the previous window.
		String condition = CallLog.Calls.DATE + " > ? and " + CallLog.Calls.DATE + " <= ?";
		// Uses the same millisecond unit as Calls.DATE. With 0, every call log row matches up to
		// now; a call logged after now is left for the next check.
		importTime = (new Date()).getTime();
		String[] args = {"" + ldate, "" + importTime };
		// Newest rows first; null projection returns every column.
		cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, condition, args, CallLog.Calls.DATE + " DESC");

		// Non-empty: the import waits for the service connection, which starts the worker; the
		// receiver is registered to show progress.
		if (cursor.moveToFirst()) {
			AppPersistenceManager.getInstance(this.getApplicationContext()).fetchAllCallSummary();
			doBindService();
			registerBroadCastRcvr();
		} else {
			// Nothing new: close the cursor and show the list again without saving anything.
			cursor.close();
			updateCallSummary(false);
		}

	}

	/**
	 * Shows the list again. When rows were imported, it saves the three summaries and stores the
	 * time the import's query ran up to, so the next query picks up every call logged after it.
	 * It then releases the service and the receiver.
	 */
	private void updateCallSummary(boolean newEntryFound) {
		// Shows the list again, since refresh hides it for the import.
		setNonProgressVisibility(true);
		if (newEntryFound) {
			AppPersistenceManager.getInstance(this.getApplicationContext()).updateCallSumarry(AppContext.getCallSummaryMap().get(CallType.INCOMING));
			AppPersistenceManager.getInstance(this.getApplicationContext()).updateCallSumarry(AppContext.getCallSummaryMap().get(CallType.OUTGOING));
			AppPersistenceManager.getInstance(this.getApplicationContext()).updateCallSumarry(AppContext.getCallSummaryMap().get(CallType.MISSED));
			AppPersistenceManager.getInstance(this.getApplicationContext()).updateAppProperty(AppPersistenceManager.DB_MODIFIED_TIME, "" + importTime);
			AppPersistenceManager.getInstance(this.getApplicationContext()).setLastDBUpatedTime(importTime);
		}

		// Both releases are guarded by their flags, so calling this after an empty query or a
		// second time does nothing.
		doUnBindService();
		unregisterBroadCastRcvr();

	}

	private void setNonProgressVisibility(boolean visibility) {
		
		if (visibility) {
			listViewActions.setVisibility(View.VISIBLE);
		} else {
			listViewActions.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs the service's import on a worker thread; onPostExecute then finishes on the UI thread.
	 */
	private class BackgroundWorker extends AsyncTask<Cursor, Integer, Long> {
		private HomeScreenActivity activity = null;

		BackgroundWorker(HomeScreenActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Long doInBackground(Cursor... params) {
			long result = 10;
			publishProgress((int) ((result / (float) 100) * 100));
			// Uses the cursor field, which checkAndLoadData left on the first row, not the execute
			// argument.
			service.handledIntent(activity.intentService, cursor, activity);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {			
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			updateCallSummary(true);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuSearchSA:
			openSearch();
			break;
		case R.id.menuManageDataSA:
			showDataOptionChooser();
			break;
		case R.id.menuTop10SA:
			dialogHelper.createAndShowDialog();
			AppContext.setCurrentParentFlow(UIFlowTypeEnum.TOP_TEN_FLOW);
			break;
		case R.id.menuRefresh:
			// Locks orientation again, hides the list until updateCallSummary shows it, and reruns
			// the import check.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			setNonProgressVisibility(false);
			checkAndLoadData();			
			break;
		case R.id.menuAbout:
			Intent intentAbout = new Intent();
			intentAbout.setClass(this, AboutAppActivity.class);
			this.startActivity(intentAbout);			
			break;
		case R.id.menuSettings:
			Intent intentSettings = new Intent();
			intentSettings.setClass(this, SettingsActivity.class);
			startActivity(intentSettings);
			break;
		case R.id.menuExit:
			finish();
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Unregistered here and registered again in onResume, so broadcasts sent while paused are not
	 * received.
	 */
	public void onPause() {
		super.onPause();
		unregisterBroadCastRcvr();
	}

	/**
	 * Guards both register and unregister; unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean mReceiversRegistered;
	/**
	 * Created on the main thread; passing it to registerReceiver makes onReceive run on that
	 * thread.
	 */
	private final Handler mHandler = new Handler();

	private void unregisterBroadCastRcvr() {
		if (mReceiversRegistered) {
			unregisterReceiver(mIntentReceiver);
			mReceiversRegistered = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The interval is in minutes, 60 by default. For 60, the first alarm fires 60 * 60 * 1000
		// = 3,600,000 ms from now and repeats at that interval. The int product stays in range
		// up to 35791 minutes.
		int minutes = prefs.getInt("interval", 60);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent serviceIntent = new Intent(this, CallLogService.class);
		// The same intent and request code give the same PendingIntent, so cancel removes any
		// earlier alarm before it is re-armed and alarms never stack.
		PendingIntent pi = PendingIntent.getService(this, 0, serviceIntent, 0);
		am.cancel(pi);
		// minutes <= 0 leaves the repeating alarm disabled
		if (minutes > 0) {
			// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
			// device when the alarm fires.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + minutes * 60 * 1000, minutes * 60 * 1000, pi);
		}
		
		registerBroadCastRcvr();
		
	}

	private void registerBroadCastRcvr() {
		if (!mReceiversRegistered) {
			IntentFilter intentToReceiveFilter = new IntentFilter();
			intentToReceiveFilter.addAction(CallLogUpdateService.CUSTOM_INTENT);
			registerReceiver(mIntentReceiver, intentToReceiveFilter, null, mHandler);
			mReceiversRegistered = true;
		}
	}

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The first progress broadcast, or one after the dialog was closed, creates and shows
			// a new dialog.
			if (intent.getAction().equals(CallLogUpdateService.CUSTOM_INTENT)) {
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = new ProgressDialog(HomeScreenActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setMessage(progressTitle);
					progressDialog.show();
				}
				// The intent's flags carry the progress value; a horizontal dialog's default range
				// is 0 to 100.
				progressDialog.setProgress(intent.getFlags());
			}
			if (intent.getAction().equals(CallLogUpdateService.CUSTOM_INTENT_DONE)) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				updateCallSummary(true);
			}

		}
	};

	/**
	 * The import itself starts only in onServiceConnected, not here.
	 */
	private void doBindService() {
		intentService = new Intent(HomeScreenActivity.this, CallLogUpdateService.class);
		intentService.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// BIND_AUTO_CREATE creates the service if it is not running; the result is true when the
		// bind request was accepted.
		mIsBound = bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);
		
	}

	private void doUnBindService() {
		// mIsBound is set once the bind is requested, so a screen closed before the connection
		// arrives still unbinds.
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The cast works only when the service returns its own local binder in this process.
			service = ((CallLogUpdateService.MyBinder) binder).getService();
			mIsBound = true;
			if (service != null) {				
				// The worker starts only after service is set, so handledIntent is never called on
				// a null service at start.
				new BackgroundWorker(HomeScreenActivity.this).execute(cursor);
			}
			
		}

		public void onServiceDisconnected(ComponentName className) {
			// mIsBound stays true here, so doUnBindService still releases the binding.
			service = null;
		}
	};

}

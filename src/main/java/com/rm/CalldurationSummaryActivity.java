/*
 * Shows the numbers of outgoing, incoming and missed calls and keeps the stored totals in step
 * with the phone's call log. On creation, checkAndLoadData queries the call log for entries newer
 * than the stored last-update time. If there are any, it binds CallLogUpdateService, whose
 * connection callback starts BackgroundWorker to hand the open cursor to the service. When the
 * worker ends, updateCallSummary stores the summaries and the import time and redraws the list.
 * Progress arrives as broadcasts to mIntentReceiver, which is registered in onResume and
 * checkAndLoadData and released in onPause and updateCallSummary. onResume also reschedules a
 * repeating alarm that starts CallLogService.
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
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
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
import com.rm.util.DateUtil;
import com.rm.vo.GenericDisplayBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The cursor, the service binding and the receiver registration each start in one method and end
 * in another, so the flags mIsBound and mReceiversRegistered keep a second release from reaching
 * the framework.
 */
public class CalldurationSummaryActivity extends SherlockActivity {

	private ListView listViewSummary;
	private ProgressDialog progressDialog;
	private Top10FilterDialogHelper dialogHelper;
	/**
	 * Open call-log cursor from checkAndLoadData; it stays open while the service reads it and is
	 * closed in BackgroundWorker.onPostExecute, or at once when the query returns no rows.
	 */
	private Cursor cursor;
	/** The time the import's query ran up to; stored as the last update once the import ends. */
	private long importTime;
	private AdView adView;
	/**
	 * Request codes tell results apart in onActivityResult; all three paths reload the summary the
	 * same way.
	 */
	private static final int SEARCH_ACIVITY_KEY = 112343123;
	private static final int REQUEST_CODE_DELETE_LOGS = 342090324;
	protected static final int REQUEST_CODE_RESTORE_LOGS = 121402311;

	/**
	 * Set from bindService's return value; doUnBindService only unbinds when it is true, so the
	 * calls from updateCallSummary and onDestroy can both run.
	 */
	private boolean mIsBound=false;
	private Intent intentService;
	/**
	 * Set by onServiceConnected and cleared on disconnect; BackgroundWorker calls it, so the
	 * worker is only started once it is non-null.
	 */
	private CallLogUpdateService service;

	/**
	 * Chosen by checkAndLoadData and shown when the receiver first creates the progress dialog.
	 */
	private String progressTitle="";


	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sensor rotation is turned off; the cursor, binding and progress dialog live in this
		// instance, and a restart would create a new one.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.summary);
		setTitle(R.string.app_name);
		listViewSummary=(ListView)findViewById(R.id.listViewSummary);
		dialogHelper = new Top10FilterDialogHelper(this);
		// loadSummary and checkUnfinishedActivity read AppContext, so it is initialised before
		// them.
		AppContext.init(getApplicationContext());
		// checkAndLoadData may start an asynchronous import; loadSummary then draws the totals
		// already held, and the list is drawn again when the import finishes.
		checkAndLoadData();
		loadSummary();
		checkUnfinishedActivity();

		MobileAds.initialize(getApplicationContext(), 
				"ca-app-pub-0000000000000000/0000000000");
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The banner is released before the activity goes, and unbinding then lets go of a service
		// still bound by an unfinished import.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		doUnBindService();
	}

	/**
	 * Clears all the activities in the stack which has not been terminated.
	 */
	private void checkUnfinishedActivity(){
		// The list click handlers push this activity onto this stack before opening the search
		// screen, so a fresh summary screen finishes those older copies and empties the stack.
		for (Activity act:AppContext.getActivitiesPushed()){
			act.finish();
		}
		AppContext.getActivitiesPushed().removeAllElements();
	}

	private void showDataOptionChooser(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_select_data_option));

		// Item indexes follow the order of select_data_manage_options: 0 export, 1 import, 2
		// delete. Import and delete start for a result so onActivityResult can reload the totals;
		// export does not.
		builder.setSingleChoiceItems(R.array.select_data_manage_options, -1, new 
				DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item==0){
							Intent ei = new Intent();
							ei.setClass(CalldurationSummaryActivity.this, CallLogExportActivity.class);
							startActivity(ei);
						}else if (item==1){
							Intent ei = new Intent();
							ei.setClass(CalldurationSummaryActivity.this, CallLogImportActivity.class);
							startActivityForResult(ei,REQUEST_CODE_RESTORE_LOGS);
						}else if (item==2){
							Intent ei = new Intent();
							ei.setClass(CalldurationSummaryActivity.this, CallLogDeleteActivity.class);
							startActivityForResult(ei,REQUEST_CODE_DELETE_LOGS);
						}
						// Runs for every item, including an index with no branch.
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Runs the service's handledIntent off the main thread, then on the main thread closes the
	 * dialog and the cursor and stores the new totals. It keeps the activity to pass its
	 * intentService to the service.
	 */
	private class BackgroundWorker extends
	AsyncTask<Cursor, Integer, Long> {
		private CalldurationSummaryActivity activity=null;
		BackgroundWorker(CalldurationSummaryActivity activity){
			this.activity=activity;
		}
		@Override
		protected Long doInBackground(Cursor... crs) {
			// result is fixed at 10, so the one published value is (10 / 100.0f) * 100 = 10;
			// onProgressUpdate ignores it, and the dialog's bar moves only from broadcasts.
			long result=10;

			publishProgress((int) ((result / 100.0f) * 100));
			// Reads the cursor field, not the crs argument; onServiceConnected passes that same
			// field to execute.
			service.handledIntent(
					activity.intentService,cursor,activity);
			return result;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
			if (progressDialog!=null){
				progressDialog.dismiss();
			}
			// The cursor is closed only here, after the service has read it in doInBackground.
			if (cursor!=null){
				if (!cursor.isClosed()){
					cursor.close();
				}
			}
			// true makes updateCallSummary store the totals and the import time.
			updateCallSummary(true);
		}
	}

	/**
	 * Loads call log entries newer than the last database update and starts
	 * the update service when any are found.
	 */
	private void checkAndLoadData(){
		long ldate=AppPersistenceManager.getInstance(getApplicationContext()).getLastDBUpatedTime(true);
		if (ldate==0){
			progressTitle=getString(R.string.init_app);
		}else{
			progressTitle=getString(R.string.db_entry_progress);
		}
		// Only entries newer than the last stored update time and not after now are read, newest
		// first. A stored time of 0 selects the whole log and shows the initial-load title.
		String condition=android.provider.CallLog.Calls.DATE+" > ? and "+android.provider.CallLog.Calls.DATE+" <= ?";
		// Fixed once before the query, so one value bounds the query and is later saved as the
		// last update. Example: a stored time of 1000 and importTime 5000 select rows with 1000 <
		// DATE <= 5000, and a call logged at 5001 is read next time.
		importTime=new Date().getTime();
		String args[]={ldate+"",importTime+""};
		cursor=
				getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
						null, condition, args, android.provider.CallLog.Calls.DATE + " DESC");
		// moveToFirst is true only when at least one row exists. The stored totals are fetched,
		// then binding starts the import asynchronously and the receiver is registered so progress
		// broadcasts reach the dialog.
		if (cursor.moveToFirst()){
			//call persistence manager to get the old log info
			AppPersistenceManager.getInstance(getApplicationContext()).fetchAllCallSummary();
			doBindService();
			registerBroadCastRcvr();
		}else{
			// With no new rows, updateCallSummary(false) only shows the list again and releases
			// the binding and receiver, writing no new stamp.
			cursor.close();
			updateCallSummary(false);
		}
	}

	/**
	 * Builds three rows in the fixed order OUTGOING, INCOMING, MISSED, which the click positions
	 * 0, 1, 2 depend on. Each map entry is dereferenced directly, so the summary map must hold all
	 * three call types. The missed row shows a count but no duration.
	 */
	private void loadSummary(){
		//call persistence manager to get the old log info
		AppPersistenceManager.getInstance(getApplicationContext()).fetchAllCallSummary();
		//------------------binding with activity start---------------------//
		List<GenericDisplayBean> summaryList=new ArrayList<GenericDisplayBean>();
		GenericDisplayBean bean=new GenericDisplayBean();
		bean.setTitle("OUTGOING");
		String additionalInfo="Total calls: "+
				AppContext.getCallSummaryMap().get(
						CallType.OUTGOING).getCallCounter()+"\n"+
						DateUtil.getFormattedDuration(AppContext.getCallSummaryMap().get(
								CallType.OUTGOING).getCallDuration());
		bean.setAdditionalInfo(additionalInfo);
		bean.setReourceId(R.drawable.sym_call_outgoing);

		GenericDisplayBean summaryBeanInc=new GenericDisplayBean();
		summaryBeanInc.setTitle("INCOMING");
		additionalInfo="Total calls: "+
				AppContext.getCallSummaryMap().get(
						CallType.INCOMING).getCallCounter()+"\n"+
						DateUtil.getFormattedDuration(AppContext.getCallSummaryMap().get(
								CallType.INCOMING).getCallDuration());
		summaryBeanInc.setAdditionalInfo(additionalInfo);
		summaryBeanInc.setReourceId(R.drawable.sym_call_incoming);

		GenericDisplayBean summaryBeanMiss=new GenericDisplayBean();
		summaryBeanMiss.setTitle("MISSED");
		additionalInfo="Total calls: "+
				AppContext.getCallSummaryMap().get(
						CallType.MISSED).getCallCounter();
		summaryBeanMiss.setAdditionalInfo(additionalInfo);
		summaryBeanMiss.setReourceId(R.drawable.sym_call_missed);
		summaryList.add(bean);
		summaryList.add(summaryBeanInc);
		summaryList.add(summaryBeanMiss);
		// A new adapter replaces the old rows, so repeated calls from onActivityResult and
		// updateCallSummary do not duplicate entries.
		listViewSummary.setAdapter(new GenericListViewAdapter(new GenericListViewAdapter.Config(false,false),this,summaryList));
		listViewSummary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String msg="";
				Intent intent=null;
				// Each position toasts the size of the stored log for its type, opens the search
				// screen for that type for a result, and pushes this activity so a later summary
				// screen can finish it.
				switch(position){
				case 0:
					msg="TOTAL OUTGOING CALLS: "+AppPersistenceManager.getInstance(getApplicationContext()).getCallLog(
							CallType.OUTGOING).size();
					showToast(msg);
					intent = new Intent();
					intent.putExtra(Constants.CALL_TYPE,CallType.OUTGOING.getValue());
					intent.setClass(CalldurationSummaryActivity.this, CallHistorySearchActivity.class);
					startActivityForResult(intent,SEARCH_ACIVITY_KEY);
					AppContext.getActivitiesPushed().push(CalldurationSummaryActivity.this);
					break;
				case 1: 
					msg="TOTAL RECEIVED CALLS: "+AppPersistenceManager.getInstance(getApplicationContext()).getCallLog(
							CallType.INCOMING).size();
					showToast(msg);
					intent = new Intent();
					intent.putExtra(Constants.CALL_TYPE,CallType.INCOMING.getValue());
					intent.setClass(CalldurationSummaryActivity.this, CallHistorySearchActivity.class);
					startActivityForResult(intent,SEARCH_ACIVITY_KEY);
					AppContext.getActivitiesPushed().push(CalldurationSummaryActivity.this);
					break;
				case 2: 
					msg="TOTAL MISSED CALL: "+AppPersistenceManager.getInstance(getApplicationContext()).getCallLog(
							CallType.MISSED).size();
					showToast(msg);
					intent = new Intent();
					intent.putExtra(Constants.CALL_TYPE,CallType.MISSED.getValue());
					intent.setClass(CalldurationSummaryActivity.this, CallHistorySearchActivity.class);
					startActivityForResult(intent,SEARCH_ACIVITY_KEY);
					AppContext.getActivitiesPushed().push(CalldurationSummaryActivity.this);
					break;
				}

			}
		});
		//------------------binding with activity end---------------------//
		int totalCalls=0;
		long totalDuration=0;
		totalCalls+=AppContext.getCallSummaryMap().get(
				CallType.OUTGOING).getCallCounter();
		totalCalls+=AppContext.getCallSummaryMap().get(
				CallType.INCOMING).getCallCounter();
		totalCalls+=AppContext.getCallSummaryMap().get(
				CallType.MISSED).getCallCounter();
		totalDuration+=AppContext.getCallSummaryMap().get(
				CallType.OUTGOING).getCallDuration();
		totalDuration+=AppContext.getCallSummaryMap().get(
				CallType.INCOMING).getCallDuration();
		totalDuration+=AppContext.getCallSummaryMap().get(
				CallType.MISSED).getCallDuration();
		TextView txtTotalSummary=(TextView)findViewById(R.id.txtTotalDuration);
		String msg="Total Calls: "+totalCalls+"\n"+
				"Total Duration: "+
				DateUtil.getFormattedDuration(totalDuration);
		txtTotalSummary.setText(msg);
	}

	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// finish runs first; super.onBackPressed then also finishes the same activity.
		finish();
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For each known code the summary is rebuilt only when another screen has set
		// isReloadSummaryNeeded, and the flag is cleared so later returns do not reload again.
		// resultCode is not read.
		if (requestCode==SEARCH_ACIVITY_KEY){
			if (AppContext.isReloadSummaryNeeded){
				loadSummary();
			}
			AppContext.isReloadSummaryNeeded=false;
		}else if (requestCode==REQUEST_CODE_DELETE_LOGS){
			if (AppContext.isReloadSummaryNeeded){
				loadSummary();
			}
			AppContext.isReloadSummaryNeeded=false;
		}else if (requestCode==REQUEST_CODE_RESTORE_LOGS){
			if (AppContext.isReloadSummaryNeeded){
				loadSummary();
			}
			AppContext.isReloadSummaryNeeded=false;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on mHandler's thread. A CUSTOM_INTENT opens a horizontal dialog if none is showing,
	 * then uses the intent's flags as the progress value and only ever raises it: at 40, flags 30
	 * is ignored and 55 sets 55.
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(CallLogUpdateService.CUSTOM_INTENT)){
				if (progressDialog==null || (!progressDialog.isShowing())){
					progressDialog = new ProgressDialog(
							CalldurationSummaryActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setMessage(progressTitle);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}
				if (intent.getFlags()>progressDialog.getProgress()){
					progressDialog.setProgress(intent.getFlags());
				}
			}
			// CUSTOM_INTENT_DONE closes the dialog and stores the totals in the same way as
			// onPostExecute.
			if (intent.getAction().equals(CallLogUpdateService.CUSTOM_INTENT_DONE)){
				if (progressDialog!=null){
					progressDialog.dismiss();
				}
				updateCallSummary(true);

			}
		}
	};

	/**
	 * Shows the list again after a refresh hid it. With true it writes the three summaries and the
	 * stamp, then redraws. In every case it unbinds the service and unregisters the receiver, so
	 * an import's binding and receiver end here.
	 */
	private void updateCallSummary(boolean newEntryFound){
		setNonProgressVisibility(true);
		if (newEntryFound){
			AppPersistenceManager.getInstance(getApplicationContext()).updateCallSumarry(
					AppContext.getCallSummaryMap().get(CallType.INCOMING));
			AppPersistenceManager.getInstance(getApplicationContext()).updateCallSumarry(
					AppContext.getCallSummaryMap().get(CallType.OUTGOING));
			AppPersistenceManager.getInstance(getApplicationContext()).updateCallSumarry(
					AppContext.getCallSummaryMap().get(CallType.MISSED));
			// The stamp is the time the import's query ran up to, so the next check reads every
			// call logged after it. The summaries must be stored before the stamp is written.
			AppPersistenceManager.getInstance(getApplicationContext()).
			updateAppProperty(AppPersistenceManager.DB_MODIFIED_TIME, importTime+"");
			AppPersistenceManager.getInstance(getApplicationContext()).setLastDBUpatedTime(importTime);
			loadSummary();
		}
		doUnBindService();
		unregisterBroadCastRcvr();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Refresh hides the list while the import runs; only updateCallSummary shows it again.
	 */
	private void setNonProgressVisibility(boolean visibility){
		if (visibility){
			listViewSummary.setVisibility(View.VISIBLE);			
		}else{
			listViewSummary.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch returns true. Search finishes this screen so the search screen replaces it.
		// Refresh hides the list and reruns the same import as onCreate. Home starts a new summary
		// screen, whose onCreate checks the call log again, and finishes this one.
		switch (item.getItemId()) {
		case R.id.menuSearchSA:
			Intent intentSearch = new Intent();
			intentSearch.putExtra(Constants.CALL_TYPE,CallType.OUTGOING.getValue());
			intentSearch.setClass(CalldurationSummaryActivity.this, CallHistorySearchActivity.class);
			startActivity(intentSearch);
			AppContext.setCurrentParentFlow(UIFlowTypeEnum.SEARCH_CALL_HISTORY_FLOW);
			finish();
			break;
		case R.id.menuManageDataSA: 
			showDataOptionChooser();
			break;
		case R.id.menuTop10SA:
			dialogHelper.createAndShowDialog();
			AppContext.setCurrentParentFlow(UIFlowTypeEnum.TOP_TEN_FLOW);		
			break;
		case R.id.menuRefresh: 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			setNonProgressVisibility(false);
			checkAndLoadData();	
			break;
		case R.id.menuAbout: 
			Intent intentAbout = new Intent();
			intentAbout.setClass(this, AboutAppActivity.class);
			startActivity(intentAbout);
			break;
		case R.id.menuSettings:
			Intent intentSettings = new Intent();
			intentSettings.setClass(this, SettingsActivity.class);
			startActivity(intentSettings);
			break;
		case R.id.menuExit: 
			finish();
			break;
		case android.R.id.home:
			Intent intent = new Intent();
			intent.setClass(this, CalldurationSummaryActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onPause(){
		super.onPause();
		// Progress broadcasts sent while the screen is paused are not received; onResume registers
		// again.
		unregisterBroadCastRcvr();
	}

	/**
	 * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	private boolean mReceiversRegistered = false;
	private void unregisterBroadCastRcvr(){
		if (mReceiversRegistered){
			unregisterReceiver(mIntentReceiver);
			mReceiversRegistered=false;
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The interval preference defaults to 60 minutes; 0 or less leaves no alarm.
		int minutes = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("interval", 60);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(this, CallLogService.class);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);

		// The PendingIntent matches any earlier one built from the same intent and request code 0,
		// so cancelling first leaves at most one alarm per resume.
		am.cancel(pi);

		if (minutes > 0) {

			// The first run comes after the chosen number of minutes, e.g. 60 gives 60 * 60 * 1000
			// = 3,600,000 ms from now, and it repeats at the same interval. The product is int
			// arithmetic, so minutes must stay below 35,792 or it wraps.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + minutes * 60 * 1000, minutes * 60 * 1000,
					pi);

		}
		registerBroadCastRcvr();
	}

	/**
	 * The filter lists only CUSTOM_INTENT. Passing mHandler makes onReceive run on the thread that
	 * created the handler, which is the thread that built this activity.
	 */
	private void registerBroadCastRcvr(){
		if (!mReceiversRegistered){
			IntentFilter intentToReceiveFilter = new IntentFilter();
			intentToReceiveFilter.addAction(CallLogUpdateService.CUSTOM_INTENT);
			registerReceiver(mIntentReceiver, intentToReceiveFilter, null,
					mHandler);
			mReceiversRegistered=true;
		}
	}
	private final Handler mHandler = new Handler();
	private ServiceConnection mConnection = new ServiceConnection() {
		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Because we have bound to an explicit
			// service that is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			service = ((CallLogUpdateService.MyBinder)
					binder).getService();
			// mIsBound is already true from doBindService, and doUnBindService checks it before
			// unbinding.
			mIsBound = true;
			// Each connection starts one worker with the current cursor, and only when the binder
			// gave a service.
			if (service!=null){
				new BackgroundWorker(CalldurationSummaryActivity.this).execute(cursor);				
			}
		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};

	/**
	 * The same intentService is later passed to handledIntent. BIND_AUTO_CREATE creates the
	 * service if it is not running, and mIsBound stays false when bindService fails, so no worker
	 * starts.
	 */
	private void doBindService() {
		intentService=new Intent(this,CallLogUpdateService.class);
		intentService.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mIsBound=bindService(intentService , mConnection, Context.BIND_AUTO_CREATE);
	}
	private void doUnBindService(){
		if (mIsBound){
			unbindService(mConnection);
			mIsBound=false;
		}
	}
}

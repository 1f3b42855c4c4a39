/*
 * Deletes stored call logs that match given criteria for a bound screen, broadcasting progress
 * before and after the work. Clients bind, take the service from the binder and call handledIntent
 * with criteria and screen. Broadcasts go through the context saved in onBind, so binding must
 * come first.
 */
package com.rm.data.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.rm.data.CallLogDeleteActivity;
import com.rm.persistence.AppPersistenceManager;
import com.rm.vo.DeleteLogCriteria;

/**
 * Service intended for executing the long running operation of deleting call logs. Progress is reported through
 * broadcasts.
 * 
 */
public class CallLogDeleteService extends Service {


	public static final String CUSTOM_INTENT_DONE = "UPDATE_INTENT_DONE";
	public static final String CUSTOM_INTENT = "UPDATE_INTENT";
	public static final int NONGOING_NOTIFICATION = 12345678;
	private MyBinder mBinder = new MyBinder();
	private Context ctx;
	private boolean done = false;


	public int onStartCommand(Intent intent, int flags, int startId) {

		handledIntent(intent, null, null);
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void handledIntent(Intent intent, DeleteLogCriteria deleteLogCriteria, CallLogDeleteActivity activity) {

		// Both must be non-null, and the start command passes nulls, so only a bound caller ever
		// deletes anything.
		if (deleteLogCriteria != null && activity != null) {
			deleteLog(deleteLogCriteria, activity);
		}
	}

	private void deleteLog(DeleteLogCriteria deleteLogCriteria, CallLogDeleteActivity activity) {

		// Listeners see 50 before the delete and 100 after it, which ends with the done action.
		publishProgress(50);
		AppPersistenceManager.getInstance(getApplicationContext()).deleteCallLog(deleteLogCriteria);
		publishProgress(100);

	}

	private void publishProgress(Integer... progres) {

		Intent i = new Intent();
		// Any value of 100 or more switches to the done action; 50 stays on UPDATE_INTENT.
		if (progres[0] >= 100)
			i.setAction(CallLogDeleteService.CUSTOM_INTENT_DONE);
		else
			i.setAction(CallLogDeleteService.CUSTOM_INTENT);
		// The percent travels in the intent flags, so 50 is sent as flags 50.
		i.setFlags(progres[0]);
		ctx.sendBroadcast(i);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public boolean isDone() {
		return done;
	}


	public IBinder onBind(Intent intent) {
		ctx = getApplicationContext();
		return mBinder;
	}

	public class MyBinder extends Binder {

		public CallLogDeleteService getService() {
			return CallLogDeleteService.this;
		}
	}

}

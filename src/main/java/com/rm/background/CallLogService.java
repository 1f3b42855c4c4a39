package com.rm.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Service class started by the alarm scheduled in CalllogReceiver.
 * 
 * It will Acquire wakeLock to Wake Up device,
 * Start AsynchTask to Run background task.
 * 
 * @see CalllogReceiver
 * @see CallLogBackgroundUpdater
 * 
 */
public class CallLogService extends Service {

	private PowerManager.WakeLock wakeLock;
	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The first start takes a partial wake lock, which later starts share. It keeps the CPU
	 * running while UpdateTask works on a background thread.
	 */
	private void handleIntent(Intent intent) {
		
		// The updater keeps only the application context, not the service.
		context = getApplicationContext();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		if (wakeLock == null) {
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NOTICATION_SERVICE");
			wakeLock.acquire();
		}
		
		UpdateTask task = new UpdateTask();
		task.execute();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		handleIntent(intent);

		// this service can be stopped
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// The lock taken in handleIntent is held until this runs, which follows stopSelf.
		wakeLock.release();
	}

	private class UpdateTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			//Do Data Updation...	
			CallLogBackgroundUpdater update = new CallLogBackgroundUpdater(context);
			update.checkAndUpdateData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// This runs on the main thread once the update returns. Stopping leads to onDestroy,
			// which releases the wake lock.
			CallLogService.this.stopSelf();
		}

	}
}

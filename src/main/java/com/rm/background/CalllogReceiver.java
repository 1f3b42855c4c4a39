package com.rm.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

/**
 * A broadcast receiver who listens for broadcasts and schedules the required
 * service.
 * 
 * @see CallLogService
 */
public class CalllogReceiver extends BroadcastReceiver {

	/**
	 * Every broadcast cancels the existing alarm and schedules it again. "interval" is in minutes
	 * and defaults to 10. A value of zero or less leaves the alarm cancelled.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int delay = settings.getInt("interval", 10); //default update time is 10minutes...

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent serviceIntent = new Intent(context, CallLogService.class);
		// The same request code and intent each time yield a matching PendingIntent, so cancel
		// removes the earlier alarm.
		PendingIntent servicePendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0); // flag = 0
		alarmManager.cancel(servicePendingIntent);

		if (delay > 0) {

			// The first run comes after delay minutes (10 gives 600000 ms), then repeats as often.
			// Elapsed time ignores wall-clock changes and wakes the device.
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
					+ 60 * 1000 * delay, // trigger - current time + delay
					60 * 1000 * delay, // interval - the same delay
					servicePendingIntent);
		}

	}

}

/*
 * Runs the background call-log sync three ways: through the alarm that a boot broadcast schedules,
 * by calling the updater directly twice, and by starting the service twice while watching its wake
 * locks. Results are read back from the persistence store. After fetchAllCallSummary, the per-type
 * summaries are taken from AppContext's map, and the last-update time from the store.
 */
package com.rm.background;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.CallLog;

import com.rm.AppContext;
import com.rm.constants.CallType;
import com.rm.persistence.AppPersistenceManager;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallLogServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		Phone.install();
	}

	/** Boots the phone, so that the receiver schedules the alarm, and runs the service it names. */
	private void bootAndRunTheAlarmService() {
		// The receiver answers the boot broadcast by scheduling a repeating alarm. The intent
		// inside that alarm's pending intent is then unwrapped, and the service it names is
		// started with it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Phone.settle();
		ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// the default 10 minutes is both the delay and the repeat
		assertEquals(10 * 60000, scheduled.getIntervalMs());
		Intent alarm = shadowOf(scheduled.operation).getSavedIntent();
		assertEquals(CallLogService.class.getName(), alarm.getComponent().getClassName());
		// Start id 1 with no flags, as a first delivery would have.
		Robolectric.buildService(CallLogService.class, alarm).create().startCommand(0, 1);
		Phone.settle();
	}

	private long storedTime() {
		return AppPersistenceManager.getInstance(app).getLastDBUpatedTime(true);
	}

	@Test
	public void theBootAlarmsServiceStoresNewCallsAndSummaries() {
		Phone.addCall("+15550101000", now - 5000, CallLog.Calls.OUTGOING_TYPE, 30);
		Phone.addCall("+15550102000", now - 4000, CallLog.Calls.INCOMING_TYPE, 20);
		// The missed call carries 9 seconds, yet its summary counts it while keeping duration 0.
		Phone.addCall("+15550103000", now - 3000, CallLog.Calls.MISSED_TYPE, 9);

		bootAndRunTheAlarmService();

		AppPersistenceManager.getInstance(app).fetchAllCallSummary();
		assertEquals(30, AppContext.getCallSummaryMap().get(CallType.OUTGOING).getCallDuration());
		assertEquals(20, AppContext.getCallSummaryMap().get(CallType.INCOMING).getCallDuration());
		assertEquals(1, AppContext.getCallSummaryMap().get(CallType.MISSED).getCallCounter());
		assertEquals(0, AppContext.getCallSummaryMap().get(CallType.MISSED).getCallDuration());
		assertEquals(1, AppPersistenceManager.getInstance(app).getCallLog(CallType.MISSED).size());
		// the stored time is the newest call's, so a call logged later is still new
		assertEquals(now - 3000, storedTime());
	}

	@Test
	public void aCallDatedInTheFutureIsNotCountedAgainOnEveryRun() {
		Phone.addCall("+15550101000", now - 5000, CallLog.Calls.OUTGOING_TYPE, 10);
		// This call is one hour ahead of the clock. After two runs, only the past call is stored,
		// and it is counted once: 10 seconds, not 20. The stored time also does not move past the
		// current time.
		Phone.addCall("+15550102000", now + 3600000, CallLog.Calls.OUTGOING_TYPE, 30);

		new CallLogBackgroundUpdater(app).checkAndUpdateData();
		new CallLogBackgroundUpdater(app).checkAndUpdateData();

		assertTrue(storedTime() <= System.currentTimeMillis());
		assertEquals(1, AppPersistenceManager.getInstance(app).getCallLog(CallType.OUTGOING).size());
		AppPersistenceManager.getInstance(app).fetchAllCallSummary();
		assertEquals(10, AppContext.getCallSummaryMap().get(CallType.OUTGOING).getCallDuration());
	}

	@Test
	public void aSecondStartWhileTheFirstRunsLeavesNoWakeLockHeld() {
		// Start id 1 takes a wake lock, kept as first, and start id 2 arrives before that run is
		// done. After destroy, neither that lock nor the latest one may still be held.
		ServiceController<CallLogService> service = Robolectric.buildService(CallLogService.class).create().startCommand(0, 1);
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		service.startCommand(0, 2);
		service.destroy();

		assertFalse(first.isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}

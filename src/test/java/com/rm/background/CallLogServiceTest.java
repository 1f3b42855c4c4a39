package com.rm.background;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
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

import static org.junit.Assert.assertEquals;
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
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Phone.settle();
		Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(CallLogService.class.getName(), alarm.getComponent().getClassName());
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
	public void aCallDatedInTheFutureDoesNotMoveTheStoredTimePastNow() {
		Phone.addCall("+15550101000", now + 3600000, CallLog.Calls.OUTGOING_TYPE, 30);

		new CallLogBackgroundUpdater(app).checkAndUpdateData();

		assertTrue(storedTime() <= System.currentTimeMillis());
		assertTrue(storedTime() >= now);
	}
}

package com.rm;

import android.app.Application;
import android.provider.CallLog;

import com.rm.constants.CallType;
import com.rm.entity.CallDurationVO;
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

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		Phone.install();
	}

	private HomeScreenActivity start() {
		HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		Phone.settle();
		return activity;
	}

	private CallDurationVO summary(CallType type) {
		AppPersistenceManager.getInstance(app).fetchAllCallSummary();
		return AppContext.getCallSummaryMap().get(type);
	}

	@Test
	public void launcherImportsTheCallLogAndStoresTheSummaries() {
		Phone.addCall("+15550101000", now - 60000, CallLog.Calls.OUTGOING_TYPE, 125);
		Phone.addCall("+15550101000", now - 50000, CallLog.Calls.OUTGOING_TYPE, 61);
		Phone.addCall("+15550102000", now - 40000, CallLog.Calls.INCOMING_TYPE, 300);
		Phone.addCall("+15550103000", now - 30000, CallLog.Calls.MISSED_TYPE, 7);

		start();

		assertEquals(2, summary(CallType.OUTGOING).getCallCounter());
		assertEquals(186, summary(CallType.OUTGOING).getCallDuration());
		assertEquals(1, summary(CallType.INCOMING).getCallCounter());
		assertEquals(300, summary(CallType.INCOMING).getCallDuration());
		// a missed call counts, but its duration does not
		assertEquals(1, summary(CallType.MISSED).getCallCounter());
		assertEquals(0, summary(CallType.MISSED).getCallDuration());
		assertEquals(2, AppPersistenceManager.getInstance(app).getCallLog(CallType.OUTGOING).size());
		assertTrue(AppPersistenceManager.getInstance(app).getLastDBUpatedTime(true) >= now);
	}
}

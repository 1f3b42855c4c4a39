/*
 * Checks that the launcher imports the phone's call log into stored per-type summaries and a
 * per-type call list. A second start imports only calls newer than the recorded update time. The
 * launcher also schedules the CallLogService alarm, and its list items and menu open the summary,
 * search, top-10 and data screens.
 */
package com.rm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.ListView;

import com.rm.background.CallLogService;
import com.rm.constants.CallType;
import com.rm.data.CallLogDeleteActivity;
import com.rm.data.CallLogExportActivity;
import com.rm.data.CallLogImportActivity;
import com.rm.entity.CallDurationVO;
import com.rm.persistence.AppPersistenceManager;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

	/**
	 * This is the application context the persistence singleton and AlarmManager are looked up
	 * through.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		Phone.install();
	}

	/**
	 * Builds and sets up the launcher, then settles so its import has finished before any
	 * assertions run.
	 */
	private HomeScreenActivity start() {
		HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		Phone.settle();
		return activity;
	}

	/**
	 * Calls fetchAllCallSummary before each read of AppContext's summary map, as the billable
	 * delete check in the detail screen tests also does.
	 */
	private CallDurationVO summary(CallType type) {
		AppPersistenceManager.getInstance(app).fetchAllCallSummary();
		return AppContext.getCallSummaryMap().get(type);
	}

	@Test
	public void launcherImportsTheCallLogAndStoresTheSummaries() {
		// Outgoing calls total 125 + 61 = 186 s over 2 calls. The 7 s on the missed call must not
		// reach the missed total.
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
		// The recorded update time is no earlier than the moment the test began.
		assertTrue(AppPersistenceManager.getInstance(app).getLastDBUpatedTime(true) >= now);
	}

	@Test
	public void aSecondStartImportsOnlyTheNewerCalls() {
		Phone.addCall("+15550101000", now - 60000, CallLog.Calls.OUTGOING_TYPE, 125);
		start();
		long stored = AppPersistenceManager.getInstance(app).getLastDBUpatedTime(true);
		// stored + 1 places the new call just after the recorded import time, so the second start
		// should take it.
		Phone.addCall("+15550102000", stored + 1, CallLog.Calls.OUTGOING_TYPE, 40);

		start();

		assertEquals(2, AppPersistenceManager.getInstance(app).getCallLog(CallType.OUTGOING).size());
		assertEquals(2, summary(CallType.OUTGOING).getCallCounter());
		// 125 + 40 = 165. Importing the first call again would give 290 s and 3 calls.
		assertEquals(165, summary(CallType.OUTGOING).getCallDuration());
	}

	@Test
	public void actionsOpenTheirScreensAndResumeSchedulesTheReimport() {
		HomeScreenActivity activity = start();
		ListView actions = (ListView) activity.findViewById(R.id.listViewHS);

		// Starting the launcher schedules an alarm whose pending intent targets CallLogService.
		assertEquals(CallLogService.class.getName(), shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		// List positions 0, 1 and 2 open the summary, the search and the top-10 call type dialog.
		actions.performItemClick(null, 0, 0);
		assertEquals(CalldurationSummaryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		actions.performItemClick(null, 1, 1);
		assertEquals(CallHistorySearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		actions.performItemClick(null, 2, 2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.radioGroupCallType10) != null);
	}

	@Test
	public void menuSearchTop10AndManageDataDoWhatTheListsItemsDo() {
		HomeScreenActivity activity = start();
		Screens.menu(activity, R.id.menuTop10SA);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.radioGroupCallType10) != null);
		Screens.menu(activity, R.id.menuManageDataSA);
		assertEquals(app.getString(R.string.title_select_data_option), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		Screens.menu(activity, R.id.menuSearchSA);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(CallHistorySearchActivity.class.getName(), search.getComponent().getClassName());
		// -1 as the fallback separates a missing extra from any CallType value.
		assertEquals(CallType.OUTGOING.getValue(), search.getIntExtra("CALL_TYPE", -1));
	}

	@Test
	public void dataOptionsOpenExportImportAndDelete() {
		HomeScreenActivity activity = start();
		Class<?>[] screens = { CallLogExportActivity.class, CallLogImportActivity.class, CallLogDeleteActivity.class };
		// Item i of the data option chooser opens screens[i]. The chooser is reopened from list
		// position 3 for each item.
		for (int item = 0; item < screens.length; item++) {
			((ListView) activity.findViewById(R.id.listViewHS)).performItemClick(null, 3, 3);
			AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(chooser).clickOnItem(item);
			assertEquals(screens[item].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}

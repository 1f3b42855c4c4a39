/*
 * Drives the call detail screen under Robolectric with a faked phone. It walks from the summary
 * through search and results to details, then deletes a call from the detail list. The checks
 * cover the detail totals on both tabs, the DELETE_OPERATED result, and how the results and
 * summary screens reload once that result is handed back.
 */
package com.rm;

import android.content.Intent;
import android.provider.CallLog;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rm.constants.CallType;
import com.rm.entity.CallDurationVO;
import com.rm.persistence.AppPersistenceManager;
import com.rm.vo.GenericDisplayBean;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryDetailActivityTest {

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listsANumbersCallsAndADeleteReloadsTheResultsAndTheSummary() {
		Phone.install();
		Phone.addContact("Alice Moss", "+1 555-010-1000");
		long now = System.currentTimeMillis();
		// 61 s plus 125 s gives an actual total of 186 s, which reads 0:00:03:06. Rounded up to
		// whole minutes they bill 2 + 3 = 5 minutes, which reads 0:00:05:00.
		Phone.addCall("+15550101000", now - 120000, CallLog.Calls.OUTGOING_TYPE, 61);
		Phone.addCall("+15550101000", now - 60000, CallLog.Calls.OUTGOING_TYPE, 125);

		CalldurationSummaryActivity summary = Screens.open(CalldurationSummaryActivity.class, null);
		ListView summaryList = (ListView) summary.findViewById(R.id.listViewSummary);
		// Summary row 0 is the outgoing type, so this click leads to a search for outgoing calls.
		summaryList.performItemClick(null, 0, 0);
		Intent searchIntent = Screens.next(summary);
		CallHistorySearchActivity search = Screens.open(CallHistorySearchActivity.class, searchIntent);
		Screens.menu(search, R.id.menuSearchCS);
		SearchResultsActivity results = Screens.open(SearchResultsActivity.class, Screens.next(search));
		((ListView) results.findViewById(R.id.listViewActual)).performItemClick(null, 0, 0);
		Intent detailsIntent = Screens.next(results);
		CallHistoryDetailActivity details = Screens.open(CallHistoryDetailActivity.class, detailsIntent);

		// The title is the name of the contact matched to the number, not the number itself.
		assertEquals("Alice Moss", details.getTitle().toString());
		ListView calls = (ListView) details.findViewById(R.id.listViewActualHD);
		assertEquals(2, calls.getCount());
		assertEquals("0:00:03:06", text(details, R.id.txtTotalDurationHD));
		assertEquals("2", text(details, R.id.txtTotalCallsHD));
		TabHost tabs = (TabHost) details.findViewById(R.id.tabHostHD);
		tabs.setCurrentTab(1);
		assertEquals("0:00:05:00", text(details, R.id.txtTotalDurationHD));
		tabs.setCurrentTab(0);

		// the newest call, 125 s, comes first
		assertEquals(125, ((CallDurationVO) calls.getItemAtPosition(0)).getCallDuration());
		// Context item 0 on row 0 deletes the 125 s call and leaves the 61 s one, which reads
		// 0:00:01:01.
		Screens.contextItem(details, 0, 0);
		assertEquals(1, calls.getCount());
		assertEquals("0:00:01:01", text(details, R.id.txtTotalDurationHD));
		// Details reports the delete through its result intent. That intent is fed to the results
		// screen below, as if details had finished.
		Intent deleted = shadowOf(details).getResultIntent();
		assertTrue(deleted.getBooleanExtra("DELETE_OPERATED", false));

		shadowOf(results).receiveResult(detailsIntent, CallHistoryDetailActivity.RESULT_OK, deleted);
		Phone.settle();
		// After the reload, the 61 s call is the only one left in the group.
		assertEquals(61, ((CallDurationVO) ((ListView) results.findViewById(R.id.listViewActual)).getItemAtPosition(0)).getCallDuration());
		assertEquals("0:00:01:01", text(results, R.id.lblTotalDurationSR));

		// The summary gets RESULT_CANCELED with no data and still shows 1 call of 61 s, so the
		// check requires its reload not to depend on the result code.
		shadowOf(summary).receiveResult(searchIntent, CallHistorySearchActivity.RESULT_CANCELED, null);
		assertEquals("Total calls: 1\n0 days, 0hours, 1minutes, 1 seconds",
				((GenericDisplayBean) summaryList.getAdapter().getItem(0)).getAdditionalInfo());
	}

	@Test
	public void aBillableTabDeleteLowersTheSummaryByTheStoredDurationAndReloadsBothTabs() {
		Phone.install();
		long now = System.currentTimeMillis();
		// The calls are 70 s, 40 s and 5 s, 115 s of outgoing time in all. The 70 s and 5 s calls
		// share a number, so they share one results row.
		Phone.addCall("+15550101000", now - 3000, CallLog.Calls.OUTGOING_TYPE, 70);
		Phone.addCall("+15550102000", now - 2000, CallLog.Calls.OUTGOING_TYPE, 40);
		Phone.addCall("+15550101000", now - 1000, CallLog.Calls.OUTGOING_TYPE, 5);
		CallHistorySearchActivity search = Screens.searchFromHome();
		Screens.menu(search, R.id.menuSearchCS);
		SearchResultsActivity results = Screens.open(SearchResultsActivity.class, Screens.next(search));
		TabHost resultTabs = (TabHost) results.findViewById(R.id.tabHostSR);
		// Tab 1 is the billable view, and details is opened from that tab's first row.
		resultTabs.setCurrentTab(1);
		((ListView) results.findViewById(R.id.listViewBillable)).performItemClick(null, 0, 0);
		Intent detailsIntent = Screens.next(results);
		CallHistoryDetailActivity details = Screens.open(CallHistoryDetailActivity.class, detailsIntent);
		((TabHost) details.findViewById(R.id.tabHostHD)).setCurrentTab(1);

		// the newest call, 5 s, billed as a minute
		Screens.contextItem(details, 0, 0);
		assertEquals("1", text(details, R.id.txtTotalCallsHD));
		// The 70 s call that remains bills as 2 minutes.
		assertEquals("0:00:02:00", text(details, R.id.txtTotalDurationHD));
		AppPersistenceManager.getInstance(details).fetchAllCallSummary();
		// 115 - 5 = 110: the stored summary drops by the call's real 5 s, not by the 60 s billed
		// for it.
		assertEquals(110, AppContext.getCallSummaryMap().get(CallType.OUTGOING).getCallDuration());

		shadowOf(results).receiveResult(detailsIntent, CallHistoryDetailActivity.RESULT_OK, shadowOf(details).getResultIntent());
		Phone.settle();
		// On the billable tab, 70 s bills as 2 minutes and 40 s as 1 minute, 3 minutes in all.
		assertEquals("0:00:03:00", text(results, R.id.lblTotalDurationSR));
		resultTabs.setCurrentTab(0);
		// On the actual tab, 70 + 40 = 110 s, which reads 0:00:01:50.
		assertEquals("0:00:01:50", text(results, R.id.lblTotalDurationSR));
		assertEquals(70, ((CallDurationVO) ((ListView) results.findViewById(R.id.listViewActual)).getItemAtPosition(0)).getCallDuration());
	}
}

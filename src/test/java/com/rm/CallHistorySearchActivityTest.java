/*
 * Checks the call history search screen by reading the SearchBean it places in the
 * SearchResultsActivity intent. That covers the defaults taken from the CALL_TYPE extra and the
 * current month, changes made through the contact picker, call type radio, today box and date
 * picker, and the reset menu. A second case runs a missed-call search from the home screen and
 * follows it into results and details.
 */
package com.rm;

import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rm.constants.CallType;
import com.rm.entity.CallDurationVO;
import com.rm.ui.beans.SearchBean;
import com.rm.util.DateUtil;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallHistorySearchActivityTest {

	private static final String FORMAT = "MM/dd/yyyy HH:mm:ss";

	@Before
	public void setUp() {
		Phone.install();
	}

	/**
	 * Presses the search menu item, asserts that SearchResultsActivity was started and returns the
	 * bean from that intent's SEARCH_BEAN_PARAM extra.
	 */
	private SearchBean search(CallHistorySearchActivity activity) {
		Screens.menu(activity, R.id.menuSearchCS);
		Intent results = Screens.next(activity);
		assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
		return results.getParcelableExtra("SEARCH_BEAN_PARAM");
	}

	/**
	 * Moves cal to the given day of the month, so repeated calls on one Calendar change it. The
	 * date is formatted and the time string appended, the same layout FORMAT produces.
	 */
	private static String day(Calendar cal, int day, String time) {
		cal.set(Calendar.DAY_OF_MONTH, day);
		return DateUtil.getFormattedDateStr(cal.getTimeInMillis(), "MM/dd/yyyy") + " " + time;
	}

	@Test
	public void defaultsPickerTodayAndDatePickerSetTheSearchAndResetRestoresTheDefaults() {
		long bob = Phone.addContact("Bob Reyes", "+1 (555) 010-2000");
		CallHistorySearchActivity activity = Screens.open(CallHistorySearchActivity.class,
				new Intent().putExtra("CALL_TYPE", CallType.INCOMING.getValue()));
		Calendar month = Calendar.getInstance();
		String firstOfMonth = day(month, 1, "00:00:00");
		// getActualMaximum is read while month is already on day 1, so it gives the month's
		// length. In a 31-day month this produces day 31 at 23:59:59.
		String lastOfMonth = day(month, month.getActualMaximum(Calendar.DAY_OF_MONTH), "23:59:59");

		SearchBean defaults = search(activity);
		assertEquals(CallType.INCOMING, defaults.getCalltype());
		assertEquals(firstOfMonth, DateUtil.getFormattedDateStr(defaults.getFromDate(), FORMAT));
		assertEquals(lastOfMonth, DateUtil.getFormattedDateStr(defaults.getToDate(), FORMAT));
		// No phone number is set until a contact is picked.
		assertNull(defaults.getPhoneNo());

		activity.findViewById(R.id.btnPhNo).performClick();
		// The picker's result is faked as Bob's phone row URI, built from the id addContact
		// returned. The screen resolves that row to the name on the button and the number in the
		// bean.
		shadowOf(activity).receiveResult(Screens.next(activity), CallHistorySearchActivity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, bob)));
		assertEquals("Bob Reyes", ((Button) activity.findViewById(R.id.btnPhNo)).getText().toString());
		activity.findViewById(R.id.radioMissed).performClick();
		activity.findViewById(R.id.chkTodayFrmDtCH).performClick();
		activity.findViewById(R.id.btnToDt).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2031, Calendar.MARCH, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settling lets the date picker's callback update the to date before the search is read.
		Phone.settle();

		SearchBean chosen = search(activity);
		assertEquals(CallType.MISSED, chosen.getCalltype());
		// The contact's "+1 (555) 010-2000" reaches the bean as digits with a leading plus.
		assertEquals("+15550102000", chosen.getPhoneNo());
		// The today box moves the from date to midnight today. The picked date sets the to date to
		// the end of that day.
		assertEquals(DateUtil.getFormattedDateStr(System.currentTimeMillis(), "MM/dd/yyyy") + " 00:00:00",
				DateUtil.getFormattedDateStr(chosen.getFromDate(), FORMAT));
		assertEquals("03/09/2031 23:59:59", DateUtil.getFormattedDateStr(chosen.getToDate(), FORMAT));

		// Reset must clear the picked number and restore the month range. The call type is not
		// checked afterward.
		Screens.menu(activity, R.id.menuResetParam);
		SearchBean reset = search(activity);
		assertNull(reset.getPhoneNo());
		assertEquals(firstOfMonth, DateUtil.getFormattedDateStr(reset.getFromDate(), FORMAT));
		assertEquals(lastOfMonth, DateUtil.getFormattedDateStr(reset.getToDate(), FORMAT));
	}

	@Test
	public void aMissedCallSearchFromTheHomeScreenCountsEachNumbersMissedCallsAndOpensTheirDetails() {
		long now = System.currentTimeMillis();
		Phone.addContact("Carla Dunn", "+1 555-010-3000");
		// Carla's number has two missed calls and one outgoing call, and the other number has one
		// missed call. The outgoing call must stay out of a missed search.
		Phone.addCall("+15550103000", now - 3000, CallLog.Calls.MISSED_TYPE, 0);
		Phone.addCall("+15550103000", now - 2000, CallLog.Calls.MISSED_TYPE, 0);
		Phone.addCall("+15550103000", now - 1500, CallLog.Calls.OUTGOING_TYPE, 90);
		Phone.addCall("+15550104000", now - 1000, CallLog.Calls.MISSED_TYPE, 0);
		CallHistorySearchActivity search = Screens.searchFromHome();
		search.findViewById(R.id.radioMissed).performClick();

		SearchResultsActivity results = Screens.open(SearchResultsActivity.class, new Intent().putExtra("SEARCH_BEAN_PARAM", search(search)));
		ListView rows = (ListView) results.findViewById(R.id.listViewActual);
		// There is one row per number, with 2 and 1 missed calls, so 3 in total.
		assertEquals(2, rows.getCount());
		assertEquals("Carla Dunn", ((CallDurationVO) rows.getItemAtPosition(0)).getName());
		assertEquals(2, ((CallDurationVO) rows.getItemAtPosition(0)).getCallCounter());
		assertEquals(1, ((CallDurationVO) rows.getItemAtPosition(1)).getCallCounter());
		assertEquals("3", ((TextView) results.findViewById(R.id.lblTotalCallsSR)).getText().toString());
		TabHost tabs = (TabHost) results.findViewById(R.id.tabHostSR);
		// A missed search has no billable tab, so tab view 1 is hidden.
		assertEquals(View.GONE, tabs.getTabWidget().getChildTabViewAt(1).getVisibility());

		rows.performItemClick(null, 0, 0);
		CallHistoryDetailActivity details = Screens.open(CallHistoryDetailActivity.class, Screens.next(results));
		assertEquals("Carla Dunn", details.getTitle().toString());
		// Details lists only Carla's 2 missed calls, not her outgoing one.
		assertEquals(2, ((ListView) details.findViewById(R.id.listViewActualHD)).getCount());
		assertEquals("2", ((TextView) details.findViewById(R.id.txtTotalCallsHD)).getText().toString());
		assertEquals(View.GONE, ((TabHost) details.findViewById(R.id.tabHostHD)).getTabWidget().getChildTabViewAt(1).getVisibility());
	}
}

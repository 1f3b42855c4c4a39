/*
 * Checks the search results screen for an outgoing search over a window around today. It covers
 * grouping by contact with names and totals, billable minutes, grouping by date with sorting, the
 * context menu's call and add-contact intents, and the details intent a row opens. It also checks
 * that an adapter row recycled from a missed-call row shows its duration.
 */
package com.rm;

import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rm.constants.CallType;
import com.rm.constants.DisplayTypeEnum;
import com.rm.entity.CallDurationVO;
import com.rm.ui.beans.SearchBean;
import com.rm.ui.listAdapter.SearchResultListAdapter;
import com.rm.util.DateUtil;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Noon today keeps the calls clear of midnight, so each one lands in the same day's group when
	 * grouped by date.
	 */
	private final long noon = DateUtil.getTodayBeginningTime() + DAY / 2;
	private SearchResultsActivity results;

	@Before
	public void setUp() {
		Phone.install();
		Phone.addContact("Alice Moss", "+1 555-010-1000");
		// Three outgoing calls go to the search (125 s, 61 s, 30 s). The 300 s incoming call must
		// be left out.
		Phone.addCall("+15550101000", noon - 2 * DAY, CallLog.Calls.OUTGOING_TYPE, 125);
		Phone.addCall("+15550101000", noon, CallLog.Calls.OUTGOING_TYPE, 61);
		Phone.addCall("+15550109000", noon + 1000, CallLog.Calls.OUTGOING_TYPE, 30);
		Phone.addCall("+15550101000", noon, CallLog.Calls.INCOMING_TYPE, 300);
		Screens.importCallLog();
		SearchBean bean = new SearchBean();
		bean.setCalltype(CallType.OUTGOING);
		// The window runs from three days before noon to one day after it, so it includes the call
		// from two days ago.
		bean.setFromDate(noon - 3 * DAY);
		bean.setToDate(noon + DAY);
		results = Screens.open(SearchResultsActivity.class, new Intent().putExtra("SEARCH_BEAN_PARAM", bean));
	}

	private CallDurationVO row(int position) {
		return (CallDurationVO) ((ListView) results.findViewById(R.id.listViewActual)).getItemAtPosition(position);
	}

	private String text(int id) {
		return ((TextView) results.findViewById(id)).getText().toString();
	}

	@Test
	public void groupsByContactWithNamesTotalsAndBillableMinutes() {
		assertEquals("Alice Moss", row(0).getName());
		// 125 + 61 across Alice's two outgoing calls.
		assertEquals(186, row(0).getCallDuration());
		assertEquals(2, row(0).getCallCounter());
		// a number with no contact shows itself
		assertEquals("+15550109000", row(1).getName());
		// 186 + 30 = 216 s, which reads 0:00:03:36.
		assertEquals("0:00:03:36", text(R.id.lblTotalDurationSR));
		// The count covers only the 3 outgoing calls.
		assertEquals("3", text(R.id.lblTotalCallsSR));

		((TabHost) results.findViewById(R.id.tabHostSR)).setCurrentTab(1);
		// each call rounded up to whole minutes: 180 + 120 + 60
		assertEquals("0:00:06:00", text(R.id.lblTotalDurationSR));
	}

	@Test
	public void groupsByDateAndSortsTheVisibleList() {
		Screens.menu(results, R.id.menuListDisplayOption);
		// Display option 1 switches the list to grouping by date.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Phone.settle();

		assertEquals(DateUtil.getFormattedDateStr(noon, "MM/dd/yyyy"), row(0).getCallDateStr());
		// Today's group holds 61 + 30 = 91 s. Row 1 is the call from two days ago.
		assertEquals(91, row(0).getCallDuration());
		assertEquals(125, row(1).getCallDuration());

		Screens.menu(results, R.id.menuSort);
		// by date the options are duration ascending, duration descending, date ascending, date descending
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		// Option 1 sorts by duration descending, which moves 125 ahead of 91.
		assertEquals(125, row(0).getCallDuration());
	}

	@Test
	public void contextMenuCallsOrAddsTheContactAndARowOpensItsDetails() {
		// Context item 0 on position 1, the number with no contact, starts ACTION_CALL with a tel:
		// URI of the stored number.
		Screens.contextItem(results, 0, 1);
		Intent call = Screens.next(results);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+15550109000", call.getDataString());

		// Context item 1 starts a contact insert that carries the same number as its PHONE extra.
		Screens.contextItem(results, 1, 1);
		assertEquals("+15550109000", Screens.next(results).getStringExtra(ContactsContract.Intents.Insert.PHONE));

		ListView list = (ListView) results.findViewById(R.id.listViewActual);
		list.performItemClick(null, 0, 0);
		Intent details = Screens.next(results);
		assertEquals(CallHistoryDetailActivity.class.getName(), details.getComponent().getClassName());
		// The details bean carries the row's stored number, not the contact's name.
		assertEquals("+15550101000", ((SearchBean) details.getParcelableExtra("SEARCH_BEAN_PARAM")).getPhoneNo());
	}

	@Test
	public void aDateRowReusedFromAMissedCallsRowShowsItsDuration() {
		// Row 0 is a missed call and row 1 an outgoing one, grouped by date. Passing row 0's view
		// as convertView checks that a view set up for a missed-call row shows the duration again
		// when bound to an outgoing row.
		SearchResultListAdapter adapter = new SearchResultListAdapter(results, Arrays.asList(new CallDurationVO(CallType.MISSED),
				new CallDurationVO(CallType.OUTGOING)), new SearchResultListAdapter.Config(false, DisplayTypeEnum.GRP_BY_DATE));
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.txtDuration).getVisibility());
	}
}

/*
 * Checks the top-ten callers screen, which the summary opens after the user picks a filter in a
 * dialog. top10 replays that dialog by clicking the given radio buttons and then pressing its
 * neutral button. The first test reads the ranked rows, totals and title, and each row's click and
 * context actions. The second switches to missed calls over all time, where rows rank by call
 * count and the duration total is hidden.
 */
package com.rm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rm.entity.CallDurationVO;
import com.rm.ui.beans.SearchBean;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class Top10CallerActivityTest {

	/**
	 * One day in milliseconds, 86,400,000, held as a long so that multiples such as 10 * DAY stay
	 * long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		Phone.install();
		Phone.addContact("Alice Moss", "+1 555-010-1000");
	}

	/** Opens the filter from the summary's menu, checks the given radios and presses OK. */
	private Top10CallerActivity top10(int... radios) {
		CalldurationSummaryActivity summary = Screens.open(CalldurationSummaryActivity.class, null);
		Screens.menu(summary, R.id.menuTop10SA);
		AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int radio : radios) {
			filter.findViewById(radio).performClick();
		}
		// With no radio clicked, the dialog's default choices apply; the first test shows these to
		// be outgoing calls of the current week.
		filter.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Phone.settle();
		return Screens.open(Top10CallerActivity.class, Screens.next(summary));
	}

	private static CallDurationVO row(Top10CallerActivity top, int position) {
		return (CallDurationVO) ((ListView) top.findViewById(R.id.listViewTop10)).getItemAtPosition(position);
	}

	private static String text(Top10CallerActivity top, int id) {
		return ((TextView) top.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheWeeksLongestTalkersWithNamesAndTotals() {
		Phone.addCall("+15550101000", now - 2 * DAY, CallLog.Calls.OUTGOING_TYPE, 100);
		Phone.addCall("+15550101000", now - 2 * DAY + 1000, CallLog.Calls.OUTGOING_TYPE, 50);
		Phone.addCall("+15550102000", now - DAY, CallLog.Calls.OUTGOING_TYPE, 300);
		Phone.addCall("+15550103000", now - 1000, CallLog.Calls.OUTGOING_TYPE, 30);
		Phone.addCall("+15550104000", now - 10 * DAY, CallLog.Calls.OUTGOING_TYPE, 1000);
		Phone.addCall("+15550105000", now - 1000, CallLog.Calls.INCOMING_TYPE, 500);

		// Expected ranking by total seconds: +15550102000 with 300, Alice Moss's number with 100 +
		// 50 = 150, then +15550103000 with 30. The 10-day-old call falls outside the week, and the
		// incoming one is of the wrong type.
		Top10CallerActivity top = top10();

		assertEquals(3, ((ListView) top.findViewById(R.id.listViewTop10)).getCount());
		assertEquals("+15550102000", row(top, 0).getPhno());
		// The contact was stored as "+1 555-010-1000", so the name appears only if that formatted
		// form is matched to the plain number in the call log.
		assertEquals("Alice Moss", row(top, 1).getName());
		assertEquals(150, row(top, 1).getCallDuration());
		assertEquals("+15550103000", row(top, 2).getPhno());
		assertEquals(top.getString(R.string.title_week_top_ten), top.getTitle().toString());
		// 300 + 150 + 30 = 480 seconds, shown as 0:00:08:00; the call total is 1 + 2 + 1 = 4.
		assertEquals("0:00:08:00", text(top, R.id.lblTotalDurationSR));
		assertEquals(2, row(top, 1).getCallCounter());
		assertEquals("4", text(top, R.id.lblTotalCallsSR));

		((ListView) top.findViewById(R.id.listViewTop10)).performItemClick(null, 1, 1);
		Intent details = Screens.next(top);
		assertEquals("+15550101000", ((SearchBean) details.getParcelableExtra("SEARCH_BEAN_PARAM")).getPhoneNo());
		// The context action on the top row yields a dial intent for its number.
		Screens.contextItem(top, 0, 0);
		assertEquals("tel:+15550102000", Screens.next(top).getDataString());
		// The third row's number is mapped to null before its context action runs; that action
		// then starts a contact insert, and the number leaves the map.
		AppContext.getPhoneNoContactMap().put("+15550103000", null);
		Screens.contextItem(top, 1, 2);
		Intent add = Screens.next(top);
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("+15550103000", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertFalse(AppContext.getPhoneNoContactMap().containsKey("+15550103000"));
	}

	@Test
	public void missedCallersAreRankedByTheirCount() {
		Phone.addCall("+15550102000", now - 3000, CallLog.Calls.MISSED_TYPE, 0);
		Phone.addCall("+15550101000", now - 2000, CallLog.Calls.MISSED_TYPE, 0);
		Phone.addCall("+15550101000", now - 100 * DAY, CallLog.Calls.MISSED_TYPE, 0);
		Phone.addCall("+15550103000", now - 1000, CallLog.Calls.OUTGOING_TYPE, 30);

		// Only missed calls count, and over all time the 100-day-old one joins in. +15550101000
		// ranks first with 2 calls, the total is 3, and the outgoing call is ignored.
		Top10CallerActivity top = top10(R.id.radioMissdd10, R.id.radioAll);

		assertEquals(2, ((ListView) top.findViewById(R.id.listViewTop10)).getCount());
		assertEquals("+15550101000", row(top, 0).getPhno());
		assertEquals(2, row(top, 0).getCallCounter());
		assertEquals("3", text(top, R.id.lblTotalCallsSR));
		assertEquals(View.GONE, top.findViewById(R.id.lblTotalDurationSR).getVisibility());
	}
}

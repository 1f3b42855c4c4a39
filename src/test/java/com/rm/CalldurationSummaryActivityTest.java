/*
 * Checks the duration summary screen after the start-up import of one outgoing, one incoming and
 * one missed call: the per-type rows, the overall total, and the search a row opens. It also
 * checks that the refresh menu imports a call logged while the first import was running.
 */
package com.rm;

import android.provider.CallLog;
import android.widget.ListView;
import android.widget.TextView;

import com.rm.constants.CallType;
import com.rm.vo.GenericDisplayBean;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalldurationSummaryActivityTest {

	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		Phone.install();
		// 125 s reads 2 minutes 5 seconds and 3661 s reads 1 hour 1 minute 1 second. The missed
		// row shows only its count, and the total is 3786 s, or 1 hour 3 minutes 6 seconds.
		Phone.addCall("+15550101000", now - 90000, CallLog.Calls.OUTGOING_TYPE, 125);
		Phone.addCall("+15550102000", now - 80000, CallLog.Calls.INCOMING_TYPE, 3661);
		Phone.addCall("+15550103000", now - 70000, CallLog.Calls.MISSED_TYPE, 0);
	}

	private String row(ListView list, int position) {
		return ((GenericDisplayBean) list.getAdapter().getItem(position)).getAdditionalInfo();
	}

	@Test
	public void showsTheImportedTotalsAndARowOpensTheSearchForItsType() {
		CalldurationSummaryActivity activity = Robolectric.buildActivity(CalldurationSummaryActivity.class).setup().get();
		Phone.settle();
		ListView list = (ListView) activity.findViewById(R.id.listViewSummary);

		assertEquals("Total calls: 1\n0 days, 0hours, 2minutes, 5 seconds", row(list, 0));
		assertEquals("Total calls: 1\n0 days, 1hours, 1minutes, 1 seconds", row(list, 1));
		assertEquals("Total calls: 1", row(list, 2));
		assertEquals("Total Calls: 3\nTotal Duration: 0 days, 1hours, 3minutes, 6 seconds",
				((TextView) activity.findViewById(R.id.txtTotalDuration)).getText().toString());

		// The rows run outgoing, incoming, missed, so position 1 starts the search with INCOMING's
		// value.
		list.performItemClick(null, 1, 1);
		assertEquals(CallType.INCOMING.getValue(), shadowOf(activity).getNextStartedActivity().getIntExtra("CALL_TYPE", 0));
	}

	@Test
	public void refreshImportsACallLoggedWhileTheStartsImportRan() {
		// The receiver logs a 60 s outgoing call on the first UPDATE_INTENT broadcast and ignores
		// any later ones.
		Screens.callDuringTheNextImport("+15550101000", 60);
		CalldurationSummaryActivity activity = Robolectric.buildActivity(CalldurationSummaryActivity.class).setup().get();
		Phone.settle();

		shadowOf(activity).clickMenuItem(R.id.menuRefresh);
		Phone.settle();

		ListView list = (ListView) activity.findViewById(R.id.listViewSummary);
		// 125 + 60 = 185 s across 2 calls, so the refresh picked up the call the first import
		// missed.
		assertEquals("Total calls: 2\n0 days, 0hours, 3minutes, 5 seconds", row(list, 0));
	}
}

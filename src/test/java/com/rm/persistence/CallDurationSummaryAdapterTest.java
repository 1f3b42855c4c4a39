/*
 * Exercises the persistence store's queries and deletes on calls written straight through
 * persistCallEntry, with no screens involved. byNumber keys the grouped results by number, and
 * date bounds are checked at both ends. The delete tests compare the removed rows with the
 * per-type summaries that updateCallSumarry stored and that fetchAllCallSummary loads into
 * AppContext's map.
 */
package com.rm.persistence;

import com.rm.AppContext;
import com.rm.constants.CallType;
import com.rm.constants.DeleteTypeEnum;
import com.rm.entity.CallDurationVO;
import com.rm.ui.beans.SearchBean;
import com.rm.vo.DeleteLogCriteria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CallDurationSummaryAdapterTest {

	private final AppPersistenceManager store = AppPersistenceManager.getInstance(RuntimeEnvironment.getApplication());

	private void call(CallType type, String number, long date, int duration) {
		CallDurationVO vo = new CallDurationVO(type);
		vo.setPhno(number);
		vo.setLastCallDate(date);
		vo.setCallDuration(duration);
		store.persistCallEntry(vo);
	}

	/**
	 * A later row with the same number replaces the earlier one in the map.
	 */
	private static Map<String, CallDurationVO> byNumber(List<CallDurationVO> rows) {
		Map<String, CallDurationVO> map = new HashMap<String, CallDurationVO>();
		for (CallDurationVO vo : rows) {
			map.put(vo.getPhno(), vo);
		}
		return map;
	}

	@Test
	public void groupsByNumberRoundingEachCallUpToWholeMinutes() {
		call(CallType.OUTGOING, "111", 1000, 61);
		call(CallType.OUTGOING, "111", 2000, 60);
		call(CallType.OUTGOING, "222", 3000, 1);
		call(CallType.INCOMING, "111", 4000, 500);

		// For 111, the outgoing calls add to 61 + 60 = 121 seconds. Rounding each call up to whole
		// minutes gives 120 + 60 = 180, and 222's single second rounds up to 60. The incoming call
		// is left out.
		Map<String, CallDurationVO> rows = byNumber(store.fetchCallDurationGroupByNo(CallType.OUTGOING, 0, 9000, null));
		assertEquals(2, rows.size());
		assertEquals(121, rows.get("111").getCallDuration());
		assertEquals(180, rows.get("111").getRoundedCallDuration());
		assertEquals(2, rows.get("111").getCallCounter());
		assertEquals(60, rows.get("222").getRoundedCallDuration());

		// ALL with a number filter merges that number's calls of every type: 61 + 60 + 500 = 621.
		List<CallDurationVO> one = store.fetchCallDurationGroupByNo(CallType.ALL, 0, 9000, "111");
		assertEquals(1, one.size());
		assertEquals(621, one.get(0).getCallDuration());
	}

	@Test
	public void bothDateBoundsAreExclusive() {
		call(CallType.MISSED, "111", 1000, 0);
		call(CallType.MISSED, "111", 1500, 0);
		call(CallType.MISSED, "222", 2000, 0);
		SearchBean bean = new SearchBean();
		bean.setCalltype(CallType.MISSED);
		bean.setFromDate(1000);
		bean.setToDate(2000);

		// Only the call at 1500 lies strictly between 1000 and 2000; the calls exactly on either
		// bound are dropped.
		assertEquals(1, store.fetchCallLog(bean).size());
		assertEquals(1, store.fetchCallCounterGroupByNo(bean).size());
		assertEquals(1, store.fetchCallDurationGroupByNo(CallType.MISSED, 1000, 2000, null).size());
	}

	@Test
	public void aSearchOfAllTypesFindsEveryTypeAlsoByDateAndNumber() {
		call(CallType.OUTGOING, "111", 1000, 60);
		call(CallType.INCOMING, "222", 1500, 40);
		call(CallType.MISSED, "333", 1600, 0);
		SearchBean bean = new SearchBean();
		bean.setFromDate(0);
		bean.setToDate(9000);

		// A new SearchBean defaults to ALL.
		assertEquals(CallType.ALL, bean.getCalltype());
		assertEquals(3, store.fetchCallLog(bean).size());
		List<CallDurationVO> days = store.fetchCallLogGroupByDate(bean);
		// The three stamps lie within 600 ms of each other, so they fall on one date.
		assertEquals(1, days.size());
		assertEquals(3, days.get(0).getCallCounter());
		bean.setPhoneNo("222");
		// Filtered to 222, the day holds only its 40-second call.
		assertEquals(40, store.fetchCallLogGroupByDate(bean).get(0).getCallDuration());
	}

	/** Stores the calls that the delete tests share, and their summaries: 2 outgoing of 90 s, 1 incoming of 40 s, 1 missed. */
	private void storeCallsAndSummaries() {
		call(CallType.OUTGOING, "111", 1000, 60);
		call(CallType.OUTGOING, "111", 2000, 30);
		call(CallType.INCOMING, "222", 2000, 40);
		call(CallType.MISSED, "333", 2000, 5);
		summary(CallType.OUTGOING, 2, 90);
		summary(CallType.INCOMING, 1, 40);
		// The missed summary keeps duration 0 although the stored missed call has 5 seconds.
		summary(CallType.MISSED, 1, 0);
	}

	private void summary(CallType type, int calls, int duration) {
		CallDurationVO vo = new CallDurationVO(type);
		vo.setCallCounter(calls);
		vo.setCallDuration(duration);
		store.updateCallSumarry(vo);
	}

	private void assertSummary(CallType type, int calls, int duration) {
		store.fetchAllCallSummary();
		assertEquals(calls, AppContext.getCallSummaryMap().get(type).getCallCounter());
		assertEquals(duration, AppContext.getCallSummaryMap().get(type).getCallDuration());
	}

	private static DeleteLogCriteria custom(CallType type, long from, long to) {
		DeleteLogCriteria criteria = new DeleteLogCriteria(DeleteTypeEnum.CUSTOM, type);
		criteria.setFrmDate(from);
		criteria.setToDate(to);
		return criteria;
	}

	@Test
	public void aCustomRangeOfOneTypeDeletesAndSubtractsOnlyThoseCalls() {
		storeCallsAndSummaries();

		// Only the 30-second outgoing call at 2000 is in range. The outgoing summary drops from 2
		// calls and 90 s to 1 call and 60 s.
		assertEquals(1, store.deleteCallLog(custom(CallType.OUTGOING, 1500, 3000)));

		assertEquals(3, store.fetchAllCallLogs().size());
		assertSummary(CallType.OUTGOING, 1, 60);
		assertSummary(CallType.INCOMING, 1, 40);
	}

	@Test
	public void aCustomRangeOfAllTypesLowersEachSummaryButNotTheMissedDuration() {
		storeCallsAndSummaries();

		// The three calls at 2000 are removed. Outgoing falls to 1 call and 60 s, and incoming to
		// 0. Missed falls to 0 calls, with its duration still 0 rather than lowered by the deleted
		// call's 5 seconds.
		assertEquals(3, store.deleteCallLog(custom(CallType.ALL, 1500, 3000)));

		assertSummary(CallType.OUTGOING, 1, 60);
		assertSummary(CallType.INCOMING, 0, 0);
		assertSummary(CallType.MISSED, 0, 0);
	}

	@Test
	public void deletingAllOfOneTypeResetsOnlyItsSummary() {
		storeCallsAndSummaries();

		// Both outgoing calls are removed, and the outgoing summary is reset to zero.
		assertEquals(2, store.deleteCallLog(new DeleteLogCriteria(DeleteTypeEnum.ALL, CallType.OUTGOING)));

		assertEquals(0, store.getCallLog(CallType.OUTGOING).size());
		assertSummary(CallType.OUTGOING, 0, 0);
		assertSummary(CallType.INCOMING, 1, 40);
	}
}

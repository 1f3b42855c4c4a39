package com.rm.persistence;

import com.rm.constants.CallType;
import com.rm.entity.CallDurationVO;
import com.rm.ui.beans.SearchBean;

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

		Map<String, CallDurationVO> rows = byNumber(store.fetchCallDurationGroupByNo(CallType.OUTGOING, 0, 9000, null));
		assertEquals(2, rows.size());
		assertEquals(121, rows.get("111").getCallDuration());
		assertEquals(180, rows.get("111").getRoundedCallDuration());
		assertEquals(2, rows.get("111").getCallCounter());
		assertEquals(60, rows.get("222").getRoundedCallDuration());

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

		assertEquals(1, store.fetchCallLog(bean).size());
		assertEquals(1, store.fetchCallCounterGroupByNo(bean).size());
		assertEquals(1, store.fetchCallDurationGroupByNo(CallType.MISSED, 1000, 2000, null).size());
	}
}

/*
 * Tests how ListSortComparator and DurationComparator order CallDurationVO lists. Sorting by name
 * puts calls with a null or empty name after the named ones when ascending and before them when
 * descending, and sorting by duration puts the longest call first.
 */
package com.rm.util;

import com.rm.constants.CallType;
import com.rm.constants.SortTypeEnum;
import com.rm.entity.CallDurationVO;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ComparatorsTest {

	private static CallDurationVO call(String name, int duration) {
		CallDurationVO vo = new CallDurationVO(CallType.OUTGOING);
		vo.setName(name);
		vo.setCallDuration(duration);
		return vo;
	}

	/**
	 * Sorts the caller's list in place, so a later call in the same test starts from the order
	 * this one left.
	 */
	private static List<String> sorted(List<CallDurationVO> calls, SortTypeEnum sortType) {
		Collections.sort(calls, new ListSortComparator(sortType));
		List<String> names = new ArrayList<String>();
		for (CallDurationVO vo : calls) {
			names.add(vo.getName());
		}
		return names;
	}

	@Test
	public void byNameCallsWithNoNameComeLastAscendingAndFirstDescending() {
		List<CallDurationVO> calls = new ArrayList<CallDurationVO>(Arrays.asList(call(null, 0), call("bob", 0), call("", 0), call("Al", 0)));

		assertEquals(Arrays.asList("Al", "bob", null, ""), sorted(calls, SortTypeEnum.NAME_ASC));
		// In both orders the expected lists place null before the empty name.
		assertEquals(Arrays.asList(null, "", "bob", "Al"), sorted(calls, SortTypeEnum.NAME_DESC));
	}

	@Test
	public void byDurationTheLongestCallComesFirst() {
		List<CallDurationVO> calls = new ArrayList<CallDurationVO>(Arrays.asList(call("a", 10), call("b", 30), call("c", 20)));

		Collections.sort(calls, new DurationComparator());

		assertEquals(Arrays.asList(30, 20, 10), Arrays.asList(calls.get(0).getCallDuration(), calls.get(1).getCallDuration(),
				calls.get(2).getCallDuration()));
	}
}

/*
 * Orders call entries by name, duration, last call time or call date, in either direction, as
 * chosen by the SortTypeEnum given to the constructor. Date cases parse the MM/dd/yyyy call-date
 * string with a per-instance formatter.
 */
package com.rm.util;

import com.rm.constants.SortTypeEnum;
import com.rm.entity.CallDurationVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class ListSortComparator implements Comparator<CallDurationVO> {

	private SortTypeEnum sortType = SortTypeEnum.DURATION_DESC;
    SimpleDateFormat sdf= new SimpleDateFormat(DateUtil.DATE_FORMAT_ONLY_DATE);
	/**
	 * Always overwrites the default, so a null sortType makes compare throw on the switch.
	 */
	public ListSortComparator(SortTypeEnum sortType) {
		this.sortType = sortType;
	}

	public int compare(CallDurationVO lhs, CallDurationVO rhs) {

        // The 1 stands when a call-date string fails to parse, when only rhs has a name in
        // NAME_ASC, and when only lhs has one in NAME_DESC.
        int cmpNum = 1;
		switch (sortType) {
		case NAME_ASC:
			// Names are compared after toUpperCase, so case does not affect their order. Entries
			// with no name come last.
			if (!StringUtil.isNullOrEmpty(lhs.getName())) {
				cmpNum = StringUtil.isNullOrEmpty(rhs.getName()) ? -1 : lhs
						.getName().toUpperCase()
						.compareTo(rhs.getName().toUpperCase());
			} else if (StringUtil.isNullOrEmpty(rhs.getName())) {
				cmpNum = 0;
			}
			break;
		case NAME_DESC:
			// Entries with no name come first, the reverse of NAME_ASC.
			if (!StringUtil.isNullOrEmpty(rhs.getName())) {
				cmpNum = StringUtil.isNullOrEmpty(lhs.getName()) ? -1 : rhs
						.getName().toUpperCase()
						.compareTo(lhs.getName().toUpperCase());
			} else if (StringUtil.isNullOrEmpty(lhs.getName())) {
				cmpNum = 0;
			}
			break;
		case DURATION_DESC:
			// With lhs 90 and rhs 30 this gives 30 - 90 = -60, putting the longer call first.
			cmpNum = rhs.getCallDuration() - lhs.getCallDuration();
			break;
		case DURATION_ASC:
			cmpNum = lhs.getCallDuration() - rhs.getCallDuration() ;
			break;
		case LAST_CALL_TIME_ASC:
			cmpNum = new Date(lhs.getLastCallDate()).compareTo(new Date(rhs
					.getLastCallDate()));
			break;
		case LAST_CALL_TIME_DESC:
			cmpNum = new Date(rhs.getLastCallDate()).compareTo(new Date(lhs
					.getLastCallDate()));
			break;
		case CALL_DATE_ASC:

        // Only the day is compared, so calls on the same date tie at 0.
        try {
            Date lhd = sdf.parse(lhs.getCallDateStr());
            Date rhd = sdf.parse(rhs.getCallDateStr());
            cmpNum = lhd.compareTo(rhd);
        } catch (ParseException e) {
        }
			break;
		case CALL_DATE_DESC:
            try {
                Date lhd = sdf.parse(lhs.getCallDateStr());
                Date rhd = sdf.parse(rhs.getCallDateStr());
                cmpNum = rhd.compareTo(lhd);
            } catch (ParseException e) {
            }
			break;
		default:
			cmpNum = (lhs.getCallDuration() < rhs.getCallDuration()) ? 0 : 1;
			break;
		}

		return cmpNum;
	}
}

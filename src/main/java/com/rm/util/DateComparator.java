/*
 * Orders call entries newest first by their MM/dd/yyyy call-date string, parsing both strings on
 * every comparison with one per-instance formatter.
 */
package com.rm.util;

import com.rm.entity.CallDurationVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<CallDurationVO> {
    SimpleDateFormat sdf= new SimpleDateFormat(DateUtil.DATE_FORMAT_ONLY_DATE);
    public int compare(CallDurationVO lhs, CallDurationVO rhs) {

        // Stays 1 if either string fails to parse, which places lhs after rhs.
        int cmpNum = 1;
        try {
            Date lhd = sdf.parse(lhs.getCallDateStr());
            Date rhd = sdf.parse(rhs.getCallDateStr());
            cmpNum = rhd.compareTo(lhd);
        } catch (ParseException e) {
        }
        return cmpNum;
    }
}

package com.rm.util;

import com.rm.entity.CallDurationVO;

import java.util.Comparator;

/**
 * Orders call entries by their getCallDuration values, longest first.
 */
public class DurationComparator implements Comparator<CallDurationVO>{
    public int compare(CallDurationVO lhs, CallDurationVO rhs) {
        int cmpNum = lhs.getCallDuration() < rhs.getCallDuration() ? 1 : (lhs.getCallDuration() > rhs.getCallDuration() ? -1 : 0);
        return cmpNum;
    }
}

/*
 * Maps call-log type codes to call kinds, with ALL given code 4, which has no call-log constant.
 */
package com.rm.constants;

import android.provider.CallLog;

public enum CallType {
	INCOMING(CallLog.Calls.INCOMING_TYPE), OUTGOING(CallLog.Calls.OUTGOING_TYPE), 
	MISSED(CallLog.Calls.MISSED_TYPE), ALL(4);

	private int value;

	private CallType(int value) {
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	/**
	 * Codes other than the three call types and 4 fall to ALL, so getEnum(9) returns ALL.
	 */
	public static CallType getEnum(int value){
		
		CallType type = CallType.ALL;
		switch(value){
		
		case CallLog.Calls.INCOMING_TYPE:
			type = CallType.INCOMING;
			break;

		case CallLog.Calls.OUTGOING_TYPE:
			type = CallType.OUTGOING;
			break;
			
		case CallLog.Calls.MISSED_TYPE:
			type = CallType.MISSED;
			break;
		
		case 4:
			type = CallType.ALL;
			break;
		}
		
		return type;
	}
}

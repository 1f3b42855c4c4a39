/*
 * Time windows for the top-history list, coded 0 to 3.
 */
package com.rm.constants;

public enum TopHistoryFilterType {
	
	WEEK(0), MONTH(1), YEAR(2), ALL(3);
	
	private int value;
	
	private TopHistoryFilterType(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	/**
	 * Codes outside 0 to 3 fall to ALL, so getEnum(-1) returns ALL.
	 */
	public static TopHistoryFilterType getEnum(int value){
		
		TopHistoryFilterType type = TopHistoryFilterType.ALL;
		
		switch (value) {
		case 0:
			type = TopHistoryFilterType.WEEK;
			break;
			
		case 1:
			type = TopHistoryFilterType.MONTH; 
			break;
			
		case 2: 
			type = TopHistoryFilterType.YEAR;
			break;
			
		case 3: 
			type = TopHistoryFilterType.ALL; 
			break;
		}
		
		return type;
	}
}

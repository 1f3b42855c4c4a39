/*
 * Deletion ranges: last hour, today, everything, or a custom span.
 */
package com.rm.constants;

public enum DeleteTypeEnum {
	
	ONE_HR,TODAY,ALL,CUSTOM;
}

/*
 * Names three action kinds: summary, log search and top ten.
 */
package com.rm.constants;

public enum ActionTypeEnum 
{
	SUMMARY,SEARCH_LOG, TOP_TEN 
	
}

/*
 * Names the screen flows: summary, history search, top ten, about, home.
 */
package com.rm.constants;

public enum UIFlowTypeEnum {
	
	SUMMARY_FLOW,SEARCH_CALL_HISTORY_FLOW,TOP_TEN_FLOW,ABOUT_FLOW,HOME_SCREEN

}

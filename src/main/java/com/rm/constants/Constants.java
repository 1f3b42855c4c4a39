/*
 * Shared string keys: file chooser extras, intent extras for call lists and searches, stored
 * billing settings, and an ad unit id.
 */
package com.rm.constants;

public class Constants {

	public static final String FILE_CHOOSER_PATH = "FILE_CHOOSER_PATH";
	public static final String FILE_CHOOSER_FILTERS = "FILE_CHOOSER_FILTERS";
	public static final String FILE_CHOOSER_FOLDER = "FILE_CHOOSER_FOLDER";
	public static final String FILE_CHOOSER_FILE = "FILE_CHOOSER_FILE";
	public static final String FILE_CHOOSER_RESPONSE_PATH = "FILE_CHOOSER_RESPONSE_PATH";
        
        /**
         * Intent extra keys for display type, call lists, call type, search parameters and the
         * top-ten filter.
         */
        public static final String INTENT_EXTRA_DISPLAYTYPE = "INTENT_EXTRA_DISPLAYTYPE";
	public static final String CALL_LOG_LIST = "CALL_LOG_LIST";
	public static final String CALL_TYPE = "CALL_TYPE";
	public static final String SEARCH_BEAN_PARAM = "SEARCH_BEAN_PARAM";
	public static final String TOP_10_FILTER_TYPE = "TOP_10_FILTER_TYPE";
	
	/**
	 * Names of stored billing settings: start date, pulse rate and pulse unit.
	 */
	public static final String APP_CONFIG_BILL_START_DATE = "bill_start_date";
	public static final String APP_CONFIG_BILL_PULSE_RATE = "bill_pulse_rate";
	public static final String APP_CONFIG_BILL_PULSE_UNIT = "bill_pulse";
        
        public static final String ID_ADMOB_PUBLISHER = "YOUR_ADMOB_AD_UNIT_ID";
}

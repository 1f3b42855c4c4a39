/*
 * SQL text that creates and seeds the three tables, built from DBConstants names and run in order
 * by CallDBHelper.onCreate.
 */
package com.rm.persistence;

public class DBSchema {
	/**
	 * These counts match the array sizes in CallDBHelper.onCreate but are not read there, so they
	 * must be kept in step by hand.
	 */
	public static final int NO_OF_TABLES = 3;
	public static final int NO_OF_BASE_DATA_INSERTS = 5;
	
	/**
	 * Call type is the primary key, so the summary table holds at most one row per type.
	 */
	public static final String CREATE_TABLE_CALL_SUMMARY = "CREATE TABLE " + DBConstants.CALL_SUMMARY.TABLE_NAME + " ( "
			+ DBConstants.CALL_SUMMARY.CALL_TYPE + " INTEGER PRIMARY KEY,"
			+ DBConstants.CALL_SUMMARY.DURATION + " INTEGER,"
			+ DBConstants.CALL_SUMMARY.LAST_CALL_DATE + " long,"
			+ DBConstants.CALL_SUMMARY.TOTAL_CALLS + " INTEGER );";
	public static final String CREATE_TABLE_CALL_LOG = "CREATE TABLE " + DBConstants.CALL_LOG.TABLE_NAME + " ("
			+ DBConstants.CALL_LOG.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DBConstants.CALL_LOG.CALL_TYPE + " INTEGER,"
			+ DBConstants.CALL_LOG.PHONE_NO + " VARCHAR(15),"
			+ DBConstants.CALL_LOG.CALL_DATE + " long,"
			+ DBConstants.CALL_LOG.CALL_DURATION + " INTEGER );";
	/**
	 * prop has no key, so nothing stops two rows from having the same name.
	 */
	public static final String CREATE_TABLE_APP_CONFIG ="CREATE TABLE " + DBConstants.APP_CONFIG.TABLE_NAME + " ("
			+ DBConstants.APP_CONFIG.PROP_NAME + " VARCHAR(15),"
			+ DBConstants.APP_CONFIG.PROP_VALUE + " VARCHAR(20) );"
			;
	/**
	 * Seeds types 1 to 3 with zero duration, date and count, so each type has a row from the
	 * start.
	 */
	public static final String BASEDATA_CALL_SUMMARY_1 ="INSERT INTO " + DBConstants.CALL_SUMMARY.TABLE_NAME + " VALUES(1, 0, 0, 0);";
	public static final String BASEDATA_CALL_SUMMARY_2 ="INSERT INTO " + DBConstants.CALL_SUMMARY.TABLE_NAME + " VALUES(2, 0, 0, 0)";
	public static final String BASEDATA_CALL_SUMMARY_3 ="INSERT INTO " + DBConstants.CALL_SUMMARY.TABLE_NAME + " VALUES(3, 0, 0, 0);";
	/**
	 * These keys match APP_VERSION and DB_MODIFIED_TIME in AppPersistenceManager. The seeded '0'
	 * is what getLastDBUpatedTime parses before any update.
	 */
	public static final String BASEDATA_APP_CONFIG_1 ="INSERT INTO " + DBConstants.APP_CONFIG.TABLE_NAME + " VALUES('VERSION', '1.0');";
	public static final String BASEDATA_APP_CONFIG_2 ="INSERT INTO " + DBConstants.APP_CONFIG.TABLE_NAME + " VALUES('DB_MOD_TIME', '0');";

}

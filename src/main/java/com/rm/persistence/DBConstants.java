/*
 * Table and column names for the three tables, one nested class per table. DBSchema builds its SQL
 * text from these, so renaming a constant renames the column in newly created databases.
 */
package com.rm.persistence;

public class DBConstants {
	
	public static class CALL_SUMMARY{
		public static final String TABLE_NAME="CALL_SUMMARY";
		public static final String CALL_TYPE="cl_ty";
		public static final String DURATION="secs";
		public static final String LAST_CALL_DATE="lst_cl_dt";
		public static final String TOTAL_CALLS="cl_ctr";
	}
	
	public static class CALL_LOG{
		public static final String TABLE_NAME="CALL_LOG";
		public static final String ID="id";
		public static final String PHONE_NO="ph_no";
		/**
		 * Same column name as CALL_SUMMARY.CALL_TYPE.
		 */
		public static final String CALL_TYPE="cl_ty";
		public static final String CALL_DURATION="cl_dr";
		public static final String CALL_DATE="cl_dt";
	}
	
	public static class APP_CONFIG{
		public static final String TABLE_NAME="APP_CONFIG";
		public static final String PROP_NAME="prop";
		public static final String PROP_VALUE="value";
	}
	

}

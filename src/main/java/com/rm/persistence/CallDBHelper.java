/*
 * Opens the SQLite database calltimedb at version 1 through SQLiteOpenHelper and builds it from
 * DBSchema's scripts on first creation. onCreate passes the three CREATE TABLE statements to
 * executeQuery as one transaction, then the five seed inserts as a second one.
 */
package com.rm.persistence;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "calltimedb";
	private static final int DATABASE_VERSION = 1;
	private final Context context;

	public CallDBHelper(Context context) {
		super(context , DATABASE_NAME, null ,DATABASE_VERSION);
		this.context = context;
	}
	
	public void onCreate(SQLiteDatabase db) {
		String createScripts[]={DBSchema.CREATE_TABLE_CALL_SUMMARY
								,DBSchema.CREATE_TABLE_CALL_LOG
								,DBSchema.CREATE_TABLE_APP_CONFIG};
		String baseDataScripts[]={DBSchema.BASEDATA_CALL_SUMMARY_1
								  ,DBSchema.BASEDATA_CALL_SUMMARY_2
								  ,DBSchema.BASEDATA_CALL_SUMMARY_3
								  ,DBSchema.BASEDATA_APP_CONFIG_1
								  ,DBSchema.BASEDATA_APP_CONFIG_2};
		executeQuery(db, createScripts);
		// The tables must exist before the seed inserts run against them.
		executeQuery(db, baseDataScripts);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String[] queries = {""};
			executeQuery(db, queries);
	}

	private void executeQuery(SQLiteDatabase database, String[] queries) {
		// setTransactionSuccessful is reached only after every statement has run. If one fails,
		// endTransaction rolls back the whole group and the SQLException is rethrown.
		database.beginTransaction();
		try {
			for (String query : queries) {
				database.execSQL(query);
			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			throw e;
		} finally {
			database.endTransaction();
		}
	}
}

/*
 * Stores and reads call records, per-type call summaries and name/value settings in SQLite,
 * through one shared adapter whose database handle getInstance opens or reopens. Logged calls
 * enter the call log via createNewCallEntry, and the per-type summary rows are written through
 * updateSummary, which updates a row or inserts it if none matched. Read methods share one
 * pattern: build a where clause with positional arguments, query, map each row through composeVO,
 * optionally fold rows into per-number or per-day totals, and always close the cursor. Deleting
 * calls also rewrites the affected summary rows, so the call log and the summaries change
 * together.
 */
package com.rm.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.rm.constants.CallType;
import com.rm.constants.DeleteTypeEnum;
import com.rm.constants.TopHistoryFilterType;
import com.rm.entity.CallDurationVO;
import com.rm.ui.beans.SearchBean;
import com.rm.util.DateUtil;
import com.rm.util.LogUtil;
import com.rm.util.StringUtil;
import com.rm.vo.DeleteLogCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database adapter for the call log, call summary and app config tables.
 * 
 */
public class CallDurationSummaryAdapter {
	/**
	 * Eagerly created single instance; every caller shares its context, helper and database
	 * handle.
	 */
	private static CallDurationSummaryAdapter instance = new CallDurationSummaryAdapter();
	private static final String TAG = "DB_ADAPTER_CD";
	/**
	 * Replaced on each open(), so a reopen after close() gets a fresh helper.
	 */
	private CallDBHelper dbHelper;

	private Context context;

	private SQLiteDatabase database;

	private CallDurationSummaryAdapter() {
	}

	/**
	 * Stores the given context on every call, then opens the database only when it was never
	 * opened or has been closed, so calling close() and then getInstance gives a working handle
	 * again.
	 */
	public static CallDurationSummaryAdapter getInstance(Context cntx) {
		instance.context = cntx;
		if (instance.database == null || !instance.database.isOpen()) {
			instance.open();
		}

		return instance;
	}

	/**
	 * Opens a writable database.
	 * 
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public void open() throws SQLException {
		dbHelper = new CallDBHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the database before its helper; afterwards isOpen() is false, so the next getInstance
	 * reopens it.
	 */
	public void close() {
		database.close();
		dbHelper.close();
	}

	/**
	 * Inserts a new summary row for the call type of the given object.
	 * 
	 * @param vo
	 * @return rowId or -1 if failed
	 */
	private long createNewSummaryEntry(CallDurationVO vo) {
		ContentValues initialValues = createSummaryContentValues(vo);

		return database.insert(DBConstants.CALL_SUMMARY.TABLE_NAME, null,
				initialValues);
	}

	/**
	 * Updates the summary row for the call type of the given object, or
	 * inserts it if no row was updated.
	 * 
	 * @param vo
	 * @return always true
	 */
	public boolean updateSummary(CallDurationVO vo) {
		// The match on call type is built from the integer enum value, so at most the rows of that
		// type are rewritten with all four summary columns.
		ContentValues updateValues = createSummaryContentValues(vo);
		if ((database.update(DBConstants.CALL_SUMMARY.TABLE_NAME, updateValues,
				DBConstants.CALL_SUMMARY.CALL_TYPE + "=" + vo.getCall_type().getValue(), null)) <= 0) {
			// Insert fallback makes this an upsert: the first write for a call type creates its
			// row, later writes replace it.
			createNewSummaryEntry(vo);
		}
		return true;
	}

	/**
	 * Inserts a new call log row.
	 * 
	 * @param vo
	 * @return rowId or -1 if failed
	 */
	public long createNewCallEntry(CallDurationVO vo) {
		ContentValues initialValues = createCallContentValues(vo);

		return database.insert(DBConstants.CALL_LOG.TABLE_NAME, null, initialValues);
	}

	/**
	 * Returns all call log entries, newest first.
	 * 
	 * @return list of all call log entries
	 */
	public List<CallDurationVO> fetchCallLogAll() {

		Cursor mCursor = null;
		List<CallDurationVO> results = new ArrayList<CallDurationVO>();
		try {

			mCursor = database.query(DBConstants.CALL_LOG.TABLE_NAME, new String[] {
					DBConstants.CALL_LOG.ID, DBConstants.CALL_LOG.PHONE_NO,
					DBConstants.CALL_LOG.CALL_TYPE, DBConstants.CALL_LOG.CALL_DATE,
					DBConstants.CALL_LOG.CALL_DURATION, }, null, null, null, null,
					DBConstants.CALL_LOG.CALL_DATE + " DESC");
			if (mCursor.moveToFirst()) {
				do {
					CallDurationVO vo = composeVO(mCursor);
					results.add(vo);
				} while (mCursor.moveToNext());
			}
		} catch (Exception ex) {
			LogUtil.logError(TAG, "fetchCallLogAll", ex);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return results;
	}

	/**
	 * Both date bounds are exclusive, so a call stamped exactly at frmDate or toDate is left out;
	 * CallType.ALL drops the type test. Rows come back in no set order, and a query error is
	 * logged and yields whatever was read so far.
	 */
	public List<CallDurationVO> fetchCallLog(CallType callType, long frmDate,
			long toDate) {

		Cursor mCursor = null;
		List<CallDurationVO> results = new ArrayList<CallDurationVO>();
		String whereClause = "";
		String[] whereArgs = null;
		if (CallType.ALL != callType) {
			whereClause = DBConstants.CALL_LOG.CALL_TYPE + " = ? and "
					+ DBConstants.CALL_LOG.CALL_DATE + " > ? and "
					+ DBConstants.CALL_LOG.CALL_DATE + " < ? ";
			// Argument order must follow the placeholders: type, then from, then to.
			whereArgs = new String[] { "" + callType.getValue(),
					"" + frmDate, "" + toDate };
		} else {
			whereClause = DBConstants.CALL_LOG.CALL_DATE + " > ? and "
					+ DBConstants.CALL_LOG.CALL_DATE + " < ? ";
			whereArgs = new String[] { "" + frmDate, "" + toDate };
		}

		try {

			mCursor = database.query(DBConstants.CALL_LOG.TABLE_NAME, new String[] {
					DBConstants.CALL_LOG.ID, DBConstants.CALL_LOG.PHONE_NO,
					DBConstants.CALL_LOG.CALL_TYPE, DBConstants.CALL_LOG.CALL_DATE,
					DBConstants.CALL_LOG.CALL_DURATION, }, whereClause, whereArgs,
					null, null, null);
			if (mCursor.moveToFirst()) {
				do {
					CallDurationVO vo = composeVO(mCursor);
					results.add(vo);
				} while (mCursor.moveToNext());
			}
		} catch (Exception ex) {
			LogUtil.logError(TAG, "fetchCallLog", ex);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return results;
	}

	/**
	 * Returns call log entries aggregated per phone number.
	 * 
	 * @param callType
	 * @param frmDate
	 * @param toDate
	 * @param phoneNumer
	 * @return one entry per phone number
	 */
	public List<CallDurationVO> fetchCallDurationGroupByNo(CallType callType,
			long frmDate, long toDate, String phoneNumer) {

		Cursor mCursor = null;
		List<CallDurationVO> results = new ArrayList<CallDurationVO>();
		String whereClause = "";
		String[] whereArgs = null;
		// Next free slot in whereArgs; the array is sized to exactly the number of placeholders,
		// and each branch fills its slots in clause order.
		int index = 0;
		boolean isPhoneNo = false;

		// A null or empty number means no phone filter and one argument fewer.
		if (!StringUtil.isNullOrEmpty(phoneNumer)) {
			isPhoneNo = true;
		}
		if (CallType.ALL != callType) {
			whereClause = DBConstants.CALL_LOG.CALL_TYPE + " = ? and "
					+ DBConstants.CALL_LOG.CALL_DATE + " > ? and "
					+ DBConstants.CALL_LOG.CALL_DATE + " < ? ";
			if (isPhoneNo) {
				whereArgs = new String[4];
			} else {
				whereArgs = new String[3];
			}
			whereArgs[index++] = "" + callType.getValue();
			whereArgs[index++] = "" + frmDate;
			whereArgs[index++] = "" + toDate;
		} else {
			whereClause = DBConstants.CALL_LOG.CALL_DATE + " > ? and "
					+ DBConstants.CALL_LOG.CALL_DATE + " < ? ";
			if (isPhoneNo) {
				whereArgs = new String[3];
			} else {
				whereArgs = new String[2];
			}
			whereArgs[index++] = "" + frmDate;
			whereArgs[index++] = "" + toDate;
		}

		if (isPhoneNo) {
			// The phone test is appended last, so its argument goes into the last slot, index 3
			// with a type filter or index 2 without.
			whereClause = whereClause.concat(" and "
					+ DBConstants.CALL_LOG.PHONE_NO + " = ? ");
			whereArgs[index++] = phoneNumer;
		}

		try {
			mCursor = database.query(DBConstants.CALL_LOG.TABLE_NAME, new String[] {
					DBConstants.CALL_LOG.ID, DBConstants.CALL_LOG.PHONE_NO,
					DBConstants.CALL_LOG.CALL_TYPE, DBConstants.CALL_LOG.CALL_DATE,
					DBConstants.CALL_LOG.CALL_DURATION, }, whereClause, whereArgs,
					null, null, DBConstants.CALL_LOG.CALL_DURATION + " DESC");
			if (mCursor.moveToFirst()) {
				CallDurationVO vo = null;
				int roundedDuration = 0;
				// Keyed by phone number; the first row of a number is kept as the aggregate and
				// later rows of that number are folded into it.
				Map<String, CallDurationVO> map = new HashMap<String, CallDurationVO>();
				do {
					vo = composeVO(mCursor);
					roundedDuration = (int) DateUtil.getRoundedMinutes(vo
							.getCallDuration());
					vo.setRoundedCallDuration(roundedDuration);
					if (!map.containsKey(vo.getPhno())) {
						// The first row counts as one call; each later row of the same number adds
						// one, so three calls to one number give a counter of 3.
						vo.setCallCounter(1);
						map.put(vo.getPhno(), vo);
					} else {
						map.get(vo.getPhno()).updateDuration(vo.getCallDuration());
						map.get(vo.getPhno()).updateRoundedDuration(roundedDuration);
						map.get(vo.getPhno()).incrementCallCounter();
					}
				} while (mCursor.moveToNext());
				// The list follows HashMap iteration order, so the duration ordering of the query
				// is not kept in the result.
				results.addAll(map.values());
			}
		} catch (Exception ex) {
			LogUtil.logError(TAG, "fetchCallDurationGroupByNo", ex);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return results;
	}

	/**
	 * Returns all call log entries for the given phone number.
	 * 
	 * @return list of matching call log entries
	 */
	public List<CallDurationVO> fetchCallLog(String phoneNo) {

		Cursor mCursor = null;
		List<CallDurationVO> results = new ArrayList<CallDurationVO>();
		String whereClause = DBConstants.CALL_LOG.PHONE_NO + " = ? ";
		String[] whereArgs = { phoneNo };

		try {

			mCursor = database.query(DBConstants.CALL_LOG.TABLE_NAME, new String[] {
					DBConstants.CALL_LOG.ID, DBConstants.CALL_LOG.PHONE_NO,
					DBConstants.CALL_LOG.CALL_TYPE, DBConstants.CALL_LOG.CALL_DATE,
					DBConstants.CALL_LOG.CALL_DURATION, }, whereClause, whereArgs,
					null, null, null);
			if (mCursor.moveToFirst()) {
				do {
					CallDurationVO vo = composeVO(mCursor);
					results.add(vo);
				} while (mCursor.moveToNext());
			}
		} catch (Exception ex) {
			LogUtil.logError(TAG, "fetchCallLog", ex);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return results;
	}

	/**
	 * Filters on the stored type value alone; there is no date range, ordering or special case for
	 * CallType.ALL here.
	 */
	public List<CallDurationVO> fetchCallLog(CallType type) {

		Cursor mCursor = null;
		List<CallDurationVO> results = new ArrayList<CallDurationVO>();
		String whereClause = DBConstants.CALL_LOG.CALL_TYPE + " = ? ";
		String[] whereArgs = { "" + type.getValue() };

		try {
			mCursor = database.query(DBConstants.CALL_LOG.TABLE_NAME, new String[] {
					DBConstants.CALL_LOG.ID, DBConstants.CALL_LOG.PHONE_NO,
					DBConstants.CALL_LOG.CALL_TYPE, DBConstants.CALL_LOG.CALL_DATE,
					DBConstants.CALL_LOG.CALL_DURATION, }, whereClause, whereArgs,
					null, null, null);
			if (mCursor.moveToFirst()) {
				do {
					CallDurationVO vo = composeVO(mCursor);
					results.add(vo);
				} while (mCursor.moveToNext());
			}
		} catch (Exception ex) {
			LogUtil.logError(TAG, "fetchCallLog", ex);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return results;
	}

	/**
	 * The cursor is built outside the try block, so a failure while building or running the query
	 * reaches the caller, while a failure while reading rows is logged and the rows read so far
	 * are returned.
	 */
	public List<CallDurationVO> fetchCallLog(SearchBean searchBean)
			throws Exception {

		List<CallDurationVO> results = new ArrayList<CallDurationVO>();
		Cursor mCursor = fetchCallLogsInternal(searchBean);
		try {
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					do {
						CallDurationVO vo = composeVO(mCursor);
						results.add(vo);
					} while (mCursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			LogUtil.logError(TAG, "fetchCallLog", ex);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return results;
	}

	/**
	 * Returns an open cursor, newest first, that the caller must close. Date bounds are exclusive
	 * as in the other queries.
	 */
	private Cursor fetchCallLogsInternal(SearchBean searchBean)
			throws Exception {
		Cursor mCursor;
		String whereClause;
		String[] whereArgs;
		String phoneClause = "";

		// whereArgs always starts with the type value, so getCalltype() must not be null even for
		// CallType.ALL; the phone argument sits between type and dates to match the clause order
		// type, phone, from, to.
		if (!StringUtil.isNullOrEmpty(searchBean.getPhoneNo())) {
			phoneClause = DBConstants.CALL_LOG.PHONE_NO + " = ? and ";
			whereArgs = new String[] {
					"" + searchBean.getCalltype().getValue(),
					"" + searchBean.getPhoneNo(),
					"" + searchBean.getFromDate(),
					"" + searchBean.getToDate(), };

		} else {
			whereArgs = new String[] {
					"" + searchBean.getCalltype().getValue(),
					"" + searchBean.getFromDate(),
					"" + searchBean.getToDate(), };

		}

		// CallType.ALL matches every type, as in the other queries: its type test and argument are
		// left out.
		String typeClause = DBConstants.CALL_LOG.CALL_TYPE + " = ? and ";
		if (CallType.ALL == searchBean.getCalltype()) {
			typeClause = "";
			// Drops the leading type argument, so with no phone number [type, from, to] becomes
			// [from, to], keeping arguments aligned with the shortened clause.
			whereArgs = Arrays.copyOfRange(whereArgs, 1, whereArgs.length);
		}
		whereClause = typeClause + phoneClause
				+ DBConstants.CALL_LOG.CALL_DATE + " > ? and "
				+ DBConstants.CALL_LOG.CALL_DATE + " < ? ";

		mCursor = database.query(DBConstants.CALL_LOG.TABLE_NAME, new String[] {
				DBConstants.CALL_LOG.ID, DBConstants.CALL_LOG.PHONE_NO,
				DBConstants.CALL_LOG.CALL_TYPE, DBConstants.CALL_LOG.CALL_DATE,
				DBConstants.CALL_LOG.CALL_DURATION, }, whereClause, whereArgs,
				null, null, DBConstants.CALL_LOG.CALL_DATE + " DESC");

		return mCursor;
	}

	/**
	 * Returns call log entries aggregated per day.
	 * 
	 * @param searchBean
	 * @return one entry per day
	 */
	public List<CallDurationVO> fetchCallLogGroupByDate(SearchBean searchBean)
			throws Exception {

		List<CallDurationVO> results = null;
		// Keyed by the call date formatted with DATE_FORMAT_ONLY_DATE, so all calls on one
		// calendar day share an entry.
		Map<String, CallDurationVO> mapActual = new HashMap<String, CallDurationVO>();
		// Query failures reach the caller; only row-reading failures are caught below.
		Cursor mCursor = fetchCallLogsInternal(searchBean);
		try {
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					CallDurationVO vo = null;
					String date;
					int roundedDuration;
					do {
						vo = composeVO(mCursor);
						date = DateUtil.getFormattedDateStr(
								vo.getLastCallDate(), DateUtil.DATE_FORMAT_ONLY_DATE);
						roundedDuration = (int) DateUtil.getRoundedMinutes(vo
								.getCallDuration());
						vo.setRoundedCallDuration(roundedDuration);
						// Rows arrive newest first, so the object kept for each day is that day's
						// latest call, and its counter and durations collect the other calls of
						// the day.
						if (mapActual.get(date) == null) {
							vo.setCallCounter(1);
							mapActual.put(date, vo);
						} else {
							mapActual.get(date).updateDuration(
									vo.getCallDuration());
							mapActual.get(date).incrementCallCounter();
							mapActual.get(date).updateRoundedDuration(
									roundedDuration);
						}
					} while (mCursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			LogUtil.logError(TAG, "fetchCallLog", ex);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		// Built after the cursor is closed, so an empty or failed read gives an empty list, never
		// null; day order follows the HashMap, not the date.
		results = new ArrayList<CallDurationVO>(mapActual.values());
		return results;
	}

	/**
	 * Counts calls per phone number in the date range and returns numbers by descending call
	 * count, optionally capped by the bean's limit.
	 */
	public List<CallDurationVO> fetchCallCounterGroupByNo(SearchBean bean) {

		Cursor mCursor = null;
		List<CallDurationVO> results = new ArrayList<CallDurationVO>();
		String whereClause = "";
		String[] whereArgs = null;
		String limit = null;
		int index = 0;
		boolean isPhoneNo = false;

		// A limit of 0 means no cap: the limit stays null and the query returns every group.
		if (bean.getLimit() != 0) {
			limit = "" + bean.getLimit();
		}

		if (!StringUtil.isNullOrEmpty(bean.getPhoneNo())) {
			isPhoneNo = true;
		}
		if (CallType.ALL != bean.getCalltype()) {
			whereClause = DBConstants.CALL_LOG.CALL_TYPE + " = ? and "
					+ DBConstants.CALL_LOG.CALL_DATE + " > ? and "
					+ DBConstants.CALL_LOG.CALL_DATE + " < ? ";
			if (isPhoneNo) {
				whereArgs = new String[4];
			} else {
				whereArgs = new String[3];
			}
			whereArgs[index++] = "" + bean.getCalltype().getValue();
			whereArgs[index++] = "" + bean.getFromDate();
			whereArgs[index++] = "" + bean.getToDate();
		} else {
			whereClause = DBConstants.CALL_LOG.CALL_DATE + " > ? and "
					+ DBConstants.CALL_LOG.CALL_DATE + " < ? ";
			if (isPhoneNo) {
				whereArgs = new String[3];
			} else {
				whereArgs = new String[2];
			}
			whereArgs[index++] = "" + bean.getFromDate();
			whereArgs[index++] = "" + bean.getToDate();
		}
		// Alias used both in the projection and in the order-by, and read back by name for each
		// row.
		String callCounter = "callCounter";

		if (isPhoneNo) {
			whereClause = whereClause.concat(" and "
					+ DBConstants.CALL_LOG.PHONE_NO + " = ? ");
			whereArgs[index++] = bean.getPhoneNo();
		}

		try {
			// Grouped by phone number; the plain columns of each group come from one row SQLite
			// picks from that group, so the id, date and duration on each result belong to a
			// single call, not to a total.
			mCursor = database
					.query(DBConstants.CALL_LOG.TABLE_NAME,
							new String[] { DBConstants.CALL_LOG.ID,
									DBConstants.CALL_LOG.PHONE_NO,
									DBConstants.CALL_LOG.CALL_TYPE,
									DBConstants.CALL_LOG.CALL_DATE,
									DBConstants.CALL_LOG.CALL_DURATION,
									"count(" + DBConstants.CALL_LOG.PHONE_NO
											+ ") as " + callCounter },
							whereClause, whereArgs,
							DBConstants.CALL_LOG.PHONE_NO, null,
							callCounter + " DESC", limit);
			if (mCursor.moveToFirst()) {
				CallDurationVO vo = null;
				do {
					vo = composeVO(mCursor);
					vo.setCallCounter(mCursor.getInt(mCursor
							.getColumnIndexOrThrow(callCounter)));
					results.add(vo);
				} while (mCursor.moveToNext());
			}
		} catch (Exception ex) {
			LogUtil.logError(TAG, "fetchCallLog", ex);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return results;
	}

	/**
	 * Populates Call duration object from cursor passed.
	 * 
	 * @param cursor
	 * @return
	 */
	private CallDurationVO composeVO(Cursor cursor) {
		long lastCallDate = cursor.getLong(cursor
				.getColumnIndexOrThrow(DBConstants.CALL_LOG.CALL_DATE));
		int duration = cursor.getInt(cursor
				.getColumnIndexOrThrow(DBConstants.CALL_LOG.CALL_DURATION));
		String phNo = cursor.getString(cursor
				.getColumnIndexOrThrow(DBConstants.CALL_LOG.PHONE_NO));
		int callTypeInt = cursor.getInt(cursor
				.getColumnIndexOrThrow(DBConstants.CALL_LOG.CALL_TYPE));
		int id = cursor.getInt(cursor
				.getColumnIndexOrThrow(DBConstants.CALL_LOG.ID));
		CallDurationVO vo = new CallDurationVO(CallType.getEnum(callTypeInt));
		vo.setPhno(phNo);
		vo.setCallDuration(duration);
		vo.setLastCallDate(lastCallDate);
		vo.setId(id);
		return vo;
	}

	/**
	 * Returns the summary rows of all call types.
	 * 
	 * @return list of summaries
	 */
	public List<CallDurationVO> fetchSummary() {

		Cursor mCursor = null;
		List<CallDurationVO> results = new ArrayList<CallDurationVO>();

		try {

			mCursor = database.query(DBConstants.CALL_SUMMARY.TABLE_NAME,
					new String[] { DBConstants.CALL_SUMMARY.CALL_TYPE,
							DBConstants.CALL_SUMMARY.DURATION,
							DBConstants.CALL_SUMMARY.LAST_CALL_DATE,
							DBConstants.CALL_SUMMARY.TOTAL_CALLS, }, null, null, null,
					null, null);
			if (mCursor.moveToFirst()) {
				do {

					long lastCallDate = mCursor.getLong(mCursor
							.getColumnIndexOrThrow(DBConstants.CALL_SUMMARY.LAST_CALL_DATE));
					int duration = mCursor.getInt(mCursor
							.getColumnIndexOrThrow(DBConstants.CALL_SUMMARY.DURATION));
					int totalCalls = mCursor.getInt(mCursor
							.getColumnIndexOrThrow(DBConstants.CALL_SUMMARY.TOTAL_CALLS));
					int callType = mCursor.getInt(mCursor
							.getColumnIndexOrThrow(DBConstants.CALL_SUMMARY.CALL_TYPE));
					CallDurationVO vo = new CallDurationVO(
							CallType.getEnum(callType));
					vo.setCallCounter(totalCalls);
					vo.setCallDuration(duration);
					vo.setLastCallDate(lastCallDate);
					results.add(vo);
				} while (mCursor.moveToNext());
			}
		} catch (Exception ex) {
			LogUtil.logError(TAG, "fetchCallLog", ex);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return results;
	}

	/**
	 * 
	 * @param callType
	 * @return
	 * @throws SQLException
	 */
	public CallDurationVO fetchSummary(CallType callType) throws SQLException {
		Cursor mCursor = null;
		CallDurationVO vo = new CallDurationVO(callType);
		try {

			// The first argument asks for distinct rows; the type match is built from the integer
			// value.
			mCursor = database.query(true, DBConstants.CALL_SUMMARY.TABLE_NAME,
					new String[] { DBConstants.CALL_SUMMARY.CALL_TYPE,
							DBConstants.CALL_SUMMARY.DURATION,
							DBConstants.CALL_SUMMARY.LAST_CALL_DATE,
							DBConstants.CALL_SUMMARY.TOTAL_CALLS, }, 
					DBConstants.CALL_SUMMARY.CALL_TYPE + "=" + callType.getValue(),
							null, null, null, null, null);

			if (mCursor.moveToFirst()) {
				do {
					long lastCallDate = mCursor.getLong(mCursor
							.getColumnIndexOrThrow(DBConstants.CALL_SUMMARY.LAST_CALL_DATE));
					int duration = mCursor.getInt(mCursor
							.getColumnIndexOrThrow(DBConstants.CALL_SUMMARY.DURATION));
					int totalCalls = mCursor.getInt(mCursor
							.getColumnIndexOrThrow(DBConstants.CALL_SUMMARY.TOTAL_CALLS));
					vo.setCall_type(CallType.getEnum(mCursor
							.getInt(mCursor
									.getColumnIndexOrThrow(DBConstants.CALL_SUMMARY.CALL_TYPE))));
					vo.setCallCounter(totalCalls);
					vo.setCallDuration(duration);
					vo.setLastCallDate(lastCallDate);
				} while (mCursor.moveToNext());
			}
		} catch (Exception ex) {
			LogUtil.logError(TAG, "fetchCallLog", ex);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return vo;
	}

	/**
	 * Returns the numbers with the greatest total call duration in the range from
	 * DateUtil.getFromDate(type) up to now, at most noOfRows of them.
	 */
	public List<CallDurationVO> getTopCallers(CallType callType,
			TopHistoryFilterType type, int noOfRows) {

		Cursor mCursor = null;
		List<CallDurationVO> results = new ArrayList<CallDurationVO>();
		int index = 0;
		String whereClause = "";
		String[] whereArgs = null;
		long frmDate = DateUtil.getFromDate(type);
		long toDate = new Date().getTime();
		if (CallType.ALL != callType) {
			whereClause = DBConstants.CALL_LOG.CALL_TYPE + " = ? and "
					+ DBConstants.CALL_LOG.CALL_DATE + " > ? and "
					+ DBConstants.CALL_LOG.CALL_DATE + " < ? ";
			whereArgs = new String[3];
			whereArgs[index++] = "" + callType.getValue();
			whereArgs[index++] = "" + frmDate;
			whereArgs[index++] = "" + toDate;
		} else {
			whereClause = DBConstants.CALL_LOG.CALL_DATE + " > ? and "
					+ DBConstants.CALL_LOG.CALL_DATE + " < ? ";
			whereArgs = new String[2];
			whereArgs[index++] = "" + frmDate;
			whereArgs[index++] = "" + toDate;
		}
		try {
			mCursor = database.query(DBConstants.CALL_LOG.TABLE_NAME, new String[] {
					DBConstants.CALL_LOG.ID,
					DBConstants.CALL_LOG.PHONE_NO,
					DBConstants.CALL_LOG.CALL_TYPE,
					DBConstants.CALL_LOG.CALL_DATE,
					"sum(" + DBConstants.CALL_LOG.CALL_DURATION + ") as "
							+ DBConstants.CALL_LOG.CALL_DURATION,
					"count(" + DBConstants.CALL_LOG.PHONE_NO + ") as callCounter" },
					whereClause, whereArgs, DBConstants.CALL_LOG.PHONE_NO, null,
					DBConstants.CALL_LOG.CALL_DURATION + " DESC", ""
							+ noOfRows);
			if (mCursor.moveToFirst()) {
				CallDurationVO vo = null;
				do {
					vo = composeVO(mCursor);
					vo.setCallCounter(mCursor.getInt(mCursor
							.getColumnIndexOrThrow("callCounter")));
					results.add(vo);
				} while (mCursor.moveToNext());
			}
		} catch (Exception ex) {
			LogUtil.logError(TAG, "fetchCallLog", ex);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return results;
	}

	/**
	 * Returns null when the property is absent; if several rows share the name, the last one read
	 * is returned.
	 */
	public String getAppConfigValue(String prop_name) {

		Cursor mCursor = null;
		String value = null;
		String whereClause = DBConstants.APP_CONFIG.PROP_NAME + " = ? ";
		String[] whereArgs = { prop_name };

		try {

			mCursor = database.query(DBConstants.APP_CONFIG.TABLE_NAME,
					new String[] { DBConstants.APP_CONFIG.PROP_VALUE, }, whereClause,
					whereArgs, null, null, null);
			if (mCursor.moveToFirst()) {
				do {
					value = mCursor.getString(mCursor
							.getColumnIndex(DBConstants.APP_CONFIG.PROP_VALUE));
				} while (mCursor.moveToNext());
			}
		} catch (Exception ex) {
			LogUtil.logError(TAG, "fetchCallLog", ex);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return value;
	}

	/**
	 * Upsert: updates the rows with this name, or inserts one if none matched. Always returns 1,
	 * whatever the database reports.
	 */
	public int updateAppConfigValue(String prop_name, String value) {
		ContentValues updateValues = createAppConfigContents(prop_name, value);
		String whereClause = DBConstants.APP_CONFIG.PROP_NAME + " = ?";
		String whereArgs[] = { prop_name };
		if ((database.update(DBConstants.APP_CONFIG.TABLE_NAME, updateValues,
				whereClause, whereArgs)) <= 0) {
			insertAppConfigValue(prop_name, value);
		}
		return 1;
	}

	public long insertAppConfigValue(String prop_name, String value) {
		ContentValues updateValues = createAppConfigContents(prop_name, value);
		return database.insert(DBConstants.APP_CONFIG.TABLE_NAME, null,
				updateValues);
	}

	/**
	 * Deletes call rows chosen by the criteria's delete type and call type, keeps the summary
	 * table in step, and returns the number of deleted rows.
	 */
	public int deleteCallLog(DeleteLogCriteria crite) {
		String whereClause = "";
		String[] whereArgs = null;
		long frmDate , toDate;
		// Filled only for the time-bounded cases, with the rows about to be deleted, so their
		// counts and durations can be taken off the summaries afterwards.
		List<CallDurationVO> results = new ArrayList<CallDurationVO>();
		DeleteTypeEnum type = crite.getDeleteTypeEnum();
		switch (type) {

		case ALL:
			if(CallType.ALL.equals(crite.getCallType())){
				// A null where clause makes SQLiteDatabase.delete remove every row of the table.
				whereClause = null;
			}else{
				whereClause = DBConstants.CALL_LOG.CALL_TYPE + " = ?";
				whereArgs = new String[1];
				whereArgs[0] = ""	+ crite.getCallType().getValue();
			}

			break;
		case ONE_HR:
			// One hour is 60 * 60 * 1000 = 3,600,000 milliseconds before now.
			long one_hr = System.currentTimeMillis() - 1 * 60 * 60 * 1000;
			if(CallType.ALL.equals(crite.getCallType())){
				whereClause = DBConstants.CALL_LOG.CALL_DATE + "> ?";
				whereArgs = new String[1];
				whereArgs[0] = "" + one_hr;
			}else{
				whereClause = DBConstants.CALL_LOG.CALL_TYPE + " = ? AND "
						+ DBConstants.CALL_LOG.CALL_DATE + "> ?";
				whereArgs = new String[2];
				whereArgs[0] = "" + crite.getCallType().getValue();
				whereArgs[1] = "" + one_hr;
			}
			
			// Must run before the delete below, because once the rows are gone they can no longer
			// be read to adjust the summaries.
			results  = this.fetchCallLog(crite.getCallType(), one_hr, DateUtil.getTodayLastTime());

			break;
		case TODAY:
			long today = DateUtil.getTodayBeginningTime();
			if(CallType.ALL.equals(crite.getCallType())){
				whereClause =DBConstants.CALL_LOG.CALL_DATE + "> ?";
				whereArgs = new String[1];
				whereArgs[0] = "" + today;
			}else{
				whereClause =DBConstants.CALL_LOG.CALL_TYPE + " = ? AND "
						+ DBConstants.CALL_LOG.CALL_DATE + "> ?";
				whereArgs = new String[2];
				whereArgs[0] = "" + crite.getCallType().getValue();
				whereArgs[1] = "" + today;
			}
			results  = this.fetchCallLog(crite.getCallType(), today, DateUtil.getTodayLastTime());
			break;
		case CUSTOM:
			frmDate = crite.getFrmDate();
			toDate = crite.getToDate();
			
			if(CallType.ALL.equals(crite.getCallType())){
				whereClause = DBConstants.CALL_LOG.CALL_DATE + "> ? AND "
						+ DBConstants.CALL_LOG.CALL_DATE + "<?";
				whereArgs = new String[2];
				whereArgs[0] = "" + frmDate;
				whereArgs[1] = "" + toDate;
			}else{
				whereClause = DBConstants.CALL_LOG.CALL_TYPE + " = ? AND "
						+ DBConstants.CALL_LOG.CALL_DATE + "> ? AND "
						+ DBConstants.CALL_LOG.CALL_DATE + "<?";
				whereArgs = new String[3];
				whereArgs[0] = "" + crite.getCallType().getValue();
				whereArgs[1] = "" + frmDate;
				whereArgs[2] = "" + toDate;
			}
			
			results  = this.fetchCallLog(crite.getCallType(), frmDate, toDate);
			break;
		default:
			break;
		}
		// For the time-bounded cases, the rows removed here are the ones fetched above, since the
		// fetch and the delete use the same criteria.
		int row = database.delete(DBConstants.CALL_LOG.TABLE_NAME, whereClause,
				whereArgs);
		// A full delete resets the summaries by writing fresh objects instead of subtracting each
		// call; with CallType.ALL all three types are reset.
		if(DeleteTypeEnum.ALL.equals(crite.getDeleteTypeEnum())){
			//Delete all
			if(CallType.ALL.equals(crite.getCallType())){
				this.updateSummary(new CallDurationVO(CallType.OUTGOING));
				this.updateSummary(new CallDurationVO(CallType.INCOMING));
				this.updateSummary(new CallDurationVO(CallType.MISSED));
			}else{
				this.updateSummary(new CallDurationVO(crite.getCallType()));
			}
		}else if(row > 0){
			// Remove those rows from summary based on the call_type
			CallDurationVO sumout = this.fetchSummary(CallType.OUTGOING);
			CallDurationVO sumin = this.fetchSummary(CallType.INCOMING);
			CallDurationVO summisd = this.fetchSummary(CallType.MISSED);
			for (CallDurationVO call : results) {
				switch (call.getCall_type()) {
				case OUTGOING:
					sumout.decreaseDuration(call.getCallDuration());
					sumout.decrementCallCounter();
					sumout.updateLastCallDate(call.getLastCallDate());
					break;
				case INCOMING:
					sumin.decreaseDuration(call.getCallDuration());
					sumin.decrementCallCounter();
					sumin.updateLastCallDate(call.getLastCallDate());
					break;
				case MISSED:
					// Missed calls only change the counter and last call date; their duration is
					// not subtracted here.
					summisd.decrementCallCounter();
					summisd.updateLastCallDate(call.getLastCallDate());
					break;
				default:
					break;
				}
			}
			this.updateSummary(sumout);
			this.updateSummary(sumin);
			this.updateSummary(summisd);
		}
		return row;
	}
	
	/**
	 * Deletes one call by its id and adjusts that call type's summary row using the duration and
	 * date carried on the given object.
	 */
	public int deleteCallLog(CallDurationVO vo){
		// Read before the delete so the current totals are available for the adjustment.
		CallDurationVO sum = this.fetchSummary(vo.getCall_type());
		
		String whereClause = DBConstants.CALL_LOG.ID + " = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = "" + vo.getId();
		
		int row = database.delete(DBConstants.CALL_LOG.TABLE_NAME, whereClause,
				whereArgs);
		
		//Update summary
		if(vo.getCall_type() == CallType.MISSED){
			
			sum.decrementCallCounter();
			sum.updateLastCallDate(vo.getLastCallDate());
		}else{
			sum.decreaseDuration(vo.getCallDuration());
			sum.decrementCallCounter();
			sum.updateLastCallDate(vo.getLastCallDate());
		}
		
		this.updateSummary(sum);
		
		return row;
	}

	/**
	 * Maps an object to the four summary columns; the call type value is the key updateSummary
	 * matches on.
	 */
	private ContentValues createSummaryContentValues(CallDurationVO vo) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.CALL_SUMMARY.CALL_TYPE, vo.getCall_type().getValue());
		values.put(DBConstants.CALL_SUMMARY.DURATION, vo.getCallDuration());
		values.put(DBConstants.CALL_SUMMARY.LAST_CALL_DATE, vo.getLastCallDate());
		values.put(DBConstants.CALL_SUMMARY.TOTAL_CALLS, vo.getCallCounter());
		return values;
	}

	/**
	 * Maps an object to the call log columns; the id is not set, so the database assigns it on
	 * insert.
	 */
	private ContentValues createCallContentValues(CallDurationVO vo) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.CALL_LOG.CALL_TYPE, vo.getCall_type().getValue());
		values.put(DBConstants.CALL_LOG.CALL_DURATION, vo.getCallDuration());
		values.put(DBConstants.CALL_LOG.CALL_DATE, vo.getLastCallDate());
		values.put(DBConstants.CALL_LOG.PHONE_NO, vo.getPhno());
		return values;
	}

	/**
	 * Same two columns for insert and update, so updateAppConfigValue can reuse it for its insert
	 * fallback.
	 */
	private ContentValues createAppConfigContents(String prop_name,
			String prop_value) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.APP_CONFIG.PROP_NAME, prop_name);
		values.put(DBConstants.APP_CONFIG.PROP_VALUE, prop_value);
		return values;
	}
}

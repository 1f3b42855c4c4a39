package com.rm.background;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.rm.AppContext;
import com.rm.constants.CallType;
import com.rm.entity.CallDurationVO;
import com.rm.persistence.AppPersistenceManager;

import java.util.Date;

/**
 * Reads call-log rows newer than the stored last-update time, records each one, adds it to the
 * shared per-type summaries, then advances the stored time.
 */
public class CallLogBackgroundUpdater  {

	private Context context = null;

	public CallLogBackgroundUpdater(Context context) {
		super();
		this.context = context;
	}

	public void checkAndUpdateData() {

		// get the time of the last update.
		long lastUpdateTime = AppPersistenceManager.getInstance(context).getLastDBUpatedTime(true);

		// query CallLogs
		String lstSelection = CallLog.Calls.DATE + " > ? and " + CallLog.Calls.DATE + " <= ?";
		// The stored time goes in as text in milliseconds. Because the test is strictly greater, a
		// row at exactly the stored time is not read again. A row dated after now waits until its
		// time has come, so it is read once and the stored time never passes a row not yet read.
		String[] args = { lastUpdateTime + "", new Date().getTime() + "" };
		Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
				lstSelection, args, CallLog.Calls.DATE + " DESC");

		// ContentResolver.query can return null. In that case nothing is updated and the stored
		// time stays as it was.
		if (c == null) {
			return;
		}

		if (c.moveToFirst()) {
			
			// This runs before any row is counted into AppContext's summary map, which both calls
			// below read.
			AppPersistenceManager.getInstance(context).fetchAllCallSummary();

			// Do Call Log Updation
			long lastEntryTime = doCallDurationUpdate(c);

			// update Call Summary for Incoming, Outgoing, Missed call.
			updateCallSummary(lastEntryTime);
		} else {
			// When there are rows, doCallDurationUpdate closes the cursor. With no rows it is
			// closed here and the stored time is left unchanged.
			c.close();
		}

	}

	/**
	 * All three summaries are saved before the last-update time moves forward. The map must
	 * already hold INCOMING, OUTGOING and MISSED entries.
	 */
	private void updateCallSummary(long lastEntryTime) {
		
		// save Incoming,Outgoing,Missed stat in map to app.
		AppPersistenceManager.getInstance(context).updateCallSumarry(
				AppContext.getCallSummaryMap().get(
						CallType.INCOMING));

		AppPersistenceManager.getInstance(context).updateCallSumarry(
				AppContext.getCallSummaryMap().get(
						CallType.OUTGOING));
		AppPersistenceManager.getInstance(context).updateCallSumarry(
				AppContext.getCallSummaryMap().get(
						CallType.MISSED));
		
		// A call stamped ahead of the device clock would otherwise push the stored time forward,
		// and real calls made before that moment would then be skipped.
		long currTime = new Date().getTime();
		// never set the last update time into the future.
		if(lastEntryTime>currTime) {
			
			lastEntryTime = currTime;
		}
		AppPersistenceManager.getInstance(context).updateAppProperty(AppPersistenceManager.DB_MODIFIED_TIME,lastEntryTime+"");
		AppPersistenceManager.getInstance(context).setLastDBUpatedTime(lastEntryTime);
	}

	/**
	 * The cursor must already be on its first row, because the loop reads before it moves. Every
	 * row is processed and the cursor is closed. Returns the largest DATE seen.
	 */
	private long doCallDurationUpdate(Cursor c) {
		long lastEntryTime = 0;
		int number = c.getColumnIndex(CallLog.Calls.NUMBER);
		int date = c.getColumnIndex(CallLog.Calls.DATE);
		int type = c.getColumnIndex(CallLog.Calls.TYPE);
		int duration = c.getColumnIndex(CallLog.Calls.DURATION);

		do {
			String phNum = c.getString(number);
			long callDate = c.getLong(date);
			int callType = c.getInt(type);
			int dutn = c.getInt(duration);

			
			// This keeps the maximum rather than trusting the DESC order. Rows of any other type
			// are not recorded, but they still advance the time.
			if (lastEntryTime < callDate) {
				lastEntryTime = callDate;
			}

			CallDurationVO callVO = null;
			switch (callType) {

				case CallLog.Calls.INCOMING_TYPE:
						// its incoming Call
						callVO = new CallDurationVO(
								CallType.INCOMING);
						callVO.setPhno(phNum);
						callVO.setLastCallDate(callDate);
						callVO.setCallCounter(1);
						callVO.setCallDuration(dutn);
	
						// Incoming CallEntry
						AppContext.getCallSummaryMap().get(
								CallType.INCOMING).updateDuration(dutn);
						AppContext.getCallSummaryMap().get(
								CallType.INCOMING)
								.incrementCallCounter();
						AppContext.getCallSummaryMap().get(
								CallType.INCOMING)
								.updateLastCallDate(callDate);
	
						AppPersistenceManager.getInstance(context).persistCallEntry(callVO);
	
						
						break;
	
					case CallLog.Calls.OUTGOING_TYPE:
						// its OutGoing Call
						callVO = new CallDurationVO(
								CallType.OUTGOING);
						callVO.setPhno(phNum);
						callVO.setLastCallDate(callDate);
						callVO.setCallCounter(1);
						callVO.setCallDuration(dutn);
	
						// Outgoing CallEntry
						AppContext.getCallSummaryMap().get(
								CallType.OUTGOING).updateDuration(dutn);
						AppContext.getCallSummaryMap().get(
								CallType.OUTGOING)
								.incrementCallCounter();
						AppContext.getCallSummaryMap().get(
								CallType.OUTGOING)
								.updateLastCallDate(callDate);
	
						AppPersistenceManager.getInstance(context).persistCallEntry(callVO);
						break;
	
					// Missed calls add to the count and last date only, never to the summary
					// duration.
					case CallLog.Calls.MISSED_TYPE:
						// its Missed Call
						callVO = new CallDurationVO(
								CallType.MISSED);
						callVO.setPhno(phNum);
						callVO.setLastCallDate(callDate);
						callVO.setCallCounter(1);
						callVO.setCallDuration(dutn);
	
						// Missed CallEntry.
						AppContext.getCallSummaryMap().get(
								CallType.MISSED).incrementCallCounter();
						AppContext.getCallSummaryMap().get(
								CallType.MISSED)
								.updateLastCallDate(callDate);
	
						AppPersistenceManager.getInstance(context).persistCallEntry(callVO);
						break;
					}

		} while (c.moveToNext());

		if ((c != null) && (!c.isClosed())) {
			c.close();
		}

		return lastEntryTime;
	}
}

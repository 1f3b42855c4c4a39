/*
 * Copies call-log rows from a cursor handed in by a bound caller into the shared per-type call
 * summaries and the persistence store, broadcasting percentage progress as it goes. A client
 * binds, gets the service through MyBinder, then calls handledIntent with a cursor and an
 * activity; that drives logUpdater, which calls publishProgress once per row. The application
 * context used for broadcasts is captured in onBind, so binding must come before any update.
 */
package com.rm.background;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.provider.CallLog;

import com.rm.AppContext;
import com.rm.constants.CallType;
import com.rm.entity.CallDurationVO;
import com.rm.persistence.AppPersistenceManager;

public class CallLogUpdateService extends Service 
{
	/**
	 * Action of the progress broadcast; receivers find the percentage in the intent's flags value.
	 */
	public static final String CUSTOM_INTENT = "UPDATE_INTENT";
	public static final String CUSTOM_INTENT_DONE="UPDATE_INTENT_DONE";
	public static final int NONGOING_NOTIFICATION = 12345678;
	
	private Context ctx;
	private MyBinder mBinder = new MyBinder();
	private boolean done = false;

	public class MyBinder extends Binder
	{
		public CallLogUpdateService getService()
		{
			return CallLogUpdateService.this;
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		
		
		handledIntent(intent,null,null);
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handledIntent(intent,null,null);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Work runs only when both the cursor and the activity are non-null; both start callbacks pass
	 * nulls, so a plain start does nothing, and the intent itself is never read.
	 */
	public void handledIntent(Intent intent,Cursor c,Activity act)
	{
		
		if(c!=null&&act!=null)
			logUpdater(c,act);
			
	}

	
	/**
	 * The cursor must already sit on its first row, since the do-while reads before moving, and it
	 * is closed at the end. Each incoming, outgoing or missed row is saved as a one-call entry and
	 * folded into the shared summary for its type; rows of any other type still count toward
	 * progress but are otherwise skipped.
	 */
	private void logUpdater(Cursor c,Activity act) {
		
		int number = c.getColumnIndex(CallLog.Calls.NUMBER);
		int date = c.getColumnIndex(CallLog.Calls.DATE);
		int type = c.getColumnIndex(CallLog.Calls.TYPE);
		int duration = c.getColumnIndex(CallLog.Calls.DURATION);

		int total = c.getCount();
		long  count = 0;
		
		do {

			count++;
			// Progress is the share of rows seen so far: with 4 rows, the first gives 1/4*100 = 25
			// and the last gives 100.
			float progress = (float)count/total * 100;
			publishProgress((int)progress);
			
			String phNum = c.getString(number);
			long callDate = c.getLong(date);
			int callType = c.getInt(type);
			int dutn = c.getInt(duration);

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
	
						AppPersistenceManager.getInstance(act).persistCallEntry(callVO);
	
						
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
	
						AppPersistenceManager.getInstance(act).persistCallEntry(callVO);
						break;
	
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
	
						AppPersistenceManager.getInstance(act).persistCallEntry(callVO);
						break;
					}

		} while (c.moveToNext());

		if ((c != null) && (!c.isClosed())) {
			c.close();
		}


		
	}
	
	protected void publishProgress(Integer... progress) 
	{
		Intent intent = new Intent();
		intent.setAction(CUSTOM_INTENT);
		intent.setFlags(progress[0]);
		// Uses the context captured in onBind.
		ctx.sendBroadcast(intent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	public boolean isDone()
	{
		return done;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		ctx = getApplicationContext();
		return mBinder;
	}

}

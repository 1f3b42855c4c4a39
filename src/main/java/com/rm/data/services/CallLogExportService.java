package com.rm.data.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.rm.AppContext;
import com.rm.R;
import com.rm.constants.CallType;
import com.rm.constants.DeleteTypeEnum;
import com.rm.data.CallLogExportActivity;
import com.rm.data.CallLogImportActivity;
import com.rm.entity.CallDurationVO;
import com.rm.exception.CDExpection;
import com.rm.persistence.AppPersistenceManager;
import com.rm.util.DateUtil;
import com.rm.vo.DeleteLogCriteria;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Service intended for executing the long running operations of exporting call logs to and importing them from a
 * CSV file. Progress is reported through broadcasts.
 * 
 */
public class CallLogExportService extends Service {


	public static final String CUSTOM_INTENT_DONE = "UPDATE_INTENT_DONE";
	public static final String CUSTOM_INTENT = "UPDATE_INTENT";
	public static final String CUSTOM_INTENT_PROCESSING = "INTENT_PROCESSING";
	public static final String SWITCH_PROGRESS = "SWITCH_PROGRESS";
	public static final String SERVICE_STATUS = "SERVICE_STATUS";

	public static final int NONGOING_NOTIFICATION = 12345678;
	private MyBinder mBinder = new MyBinder();
	private Context ctx;
	private boolean done = false;


	public int onStartCommand(Intent intent, int flags, int startId) {

		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void handledIntent(Intent intent, String folderName, String fileName, CallLogExportActivity activity) {

		if (folderName != null && activity != null) {
			exportLog(folderName, fileName, activity);
		}
	}

	/**
	 * Exports all stored call logs to a csv file with the given name in the given folder.
	 */
	private void exportLog(String folderName, String fileName, CallLogExportActivity activity) {

		/* Fetch all the parsed call logs from the database */
		List<CallDurationVO> callDurationVOList = AppPersistenceManager.getInstance(getApplicationContext()).fetchAllCallLogs();

		/* Creating the csv writer with the default delimiter to export the data */
		CSVWriter cvsWriter = null;
		long result = 0;
		int total = callDurationVOList.size();
		// The path is the folder, a slash, the name and ".csv"; for example "exports" and
		// "log" give "exports/log.csv".
		String fileFullName = folderName + "/" + fileName + ".csv";
		File file = new File(fileFullName);

		try {
			file.createNewFile();
			cvsWriter = new CSVWriter(new FileWriter(fileFullName));
			/* Write the header of the file */
			String[] row = new String[] { "Phone Number", "Call Type", "Call Date", "Duration" };
			cvsWriter.writeNext(row);
			for (CallDurationVO cdVO : callDurationVOList) {
				result++;
				// The count is cast to float before dividing so the share is not truncated; row 3
				// of 4 gives 75.
				publishProgress(false, (int) ((float) result / total * 100));
				/* Write data row by row */
				row = new String[] { cdVO.getPhno(), cdVO.getCall_type().name(), DateUtil.getFormattedDateStr(cdVO.getLastCallDate()),
						cdVO.getCallDuration() + "" };
				cvsWriter.writeNext(row);
			}

			/* Finalizing and closing the file */
			cvsWriter.close();
		}
		catch (Exception e) {
			// A failed write closes and removes its partial file, so the screen, which offers to
			// share the file only when it exists, shows no success for it.
			if (cvsWriter != null) {
				try {
					cvsWriter.close();
				}
				catch (IOException ex) {
				}
				file.delete();
			}
		}
		return;
	}

	protected void publishProgress(boolean switchProgress, Integer... progres) {

		Intent i = new Intent();
		// This always uses the update action and never the done action.
		i.setAction(CUSTOM_INTENT);
		// The percentage rides in the flags, and the SWITCH_PROGRESS extra is true only once, when
		// import moves from reading the file to storing rows.
		i.setFlags(progres[0]);
		i.putExtra(SWITCH_PROGRESS, switchProgress);
		ctx.sendBroadcast(i);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public boolean isDone() {
		return done;
	}


	public IBinder onBind(Intent intent) {
		ctx = getApplicationContext();
		return mBinder;
	}

	public class MyBinder extends Binder {

		public CallLogExportService getService() {
			return CallLogExportService.this;
		}
	}

	/**
	 * Reads the call logs from the given csv file and replaces the stored call logs and summaries with them.
	 * @throws CDExpection if the file cannot be read or parsed
	 */
	public void importData(String filePath, CallLogImportActivity activity) throws CDExpection {

		File file = new File(filePath);
		CSVReader reader = null;
		List<CallDurationVO> callDurationVOList = new ArrayList<CallDurationVO>();
		boolean isError = false;
		// The row count is unknown while reading, so total stays 100 and the reported value equals
		// the number of rows read so far.
		long prog = 0, total = 100;
		try {
			reader = new CSVReader(new FileReader(file));
			String[] nextLine;
			// read past the header
			nextLine = reader.readNext();
			// The first line read above is discarded as the header that exportLog writes.
			while ((nextLine = reader.readNext()) != null) {

				String phno = nextLine[0];
				String lastCallDateStr = nextLine[2];
				String durationStr = nextLine[3];
				CallType callType = null;
				// The type text must match an enum name exactly, as written by name() on export;
				// any other text fails the file like a bad number or date.
				for (CallType enumVal : CallType.values()) {
					if (enumVal.name().equals(nextLine[1])) {
						callType = enumVal;
						break;
					}
				}
				if (callType == null) {
					throw new IllegalArgumentException(nextLine[1]);
				}

				CallDurationVO cdVO = new CallDurationVO(callType);
				cdVO.setPhno(phno);
				// Each imported row counts as a single call.
				cdVO.setCallCounter(1);
				cdVO.setCallDuration(Integer.valueOf(durationStr));
				cdVO.setLastCallDate(DateUtil.getTime(lastCallDateStr));
				callDurationVOList.add(cdVO);

				prog++;
				/* Publish progress message */
				publishProgress(false, (int) ((float) prog / total * 100));
			}
		}
		catch (Exception e) {
			// Any read or parse failure, such as a bad number, a missing column, a bad date or an
			// unknown call type, stops the import here, before anything is deleted.
			throw new CDExpection(e, R.string.err_parse_file_import);
		}
		finally {
			if (reader != null)
				try {
					reader.close();
				}
				catch (IOException e) {
				}
		}

		/* Exit if there is an error */
		if (isError) {
			return;
		}

		/* Deleting the old data */
		prog = 0;
		total = callDurationVOList.size();
		// Existing logs are removed only after the whole file has parsed, so a bad file leaves
		// stored data in place.
		AppPersistenceManager.getInstance(getApplicationContext()).deleteCallLog(new DeleteLogCriteria(DeleteTypeEnum.ALL, CallType.ALL));
		CallDurationVO sumallin = new CallDurationVO(CallType.INCOMING);
		CallDurationVO sumallout = new CallDurationVO(CallType.OUTGOING);
		CallDurationVO sumallmiss = new CallDurationVO(CallType.MISSED);
		// The true flag marks the start of the storing phase, with progress reset to 0.
		publishProgress(true, (int) ((float) prog / total * 100));
		long maxLastCallDate = 0, duration = 0;
		for (CallDurationVO cdVO : callDurationVOList) {
			publishProgress(false, (int) ((float) prog / total * 100));
			AppPersistenceManager.getInstance(getApplicationContext()).persistCallEntry(cdVO);

			// Store the summaries
			switch (cdVO.getCall_type()) {
			// ALL rows add to no summary.
			case ALL:
				break;
			case INCOMING:
				sumallin.incrementCallCounter();
				sumallin.updateDuration(cdVO.getCallDuration());
				sumallin.updateLastCallDate(cdVO.getLastCallDate());
				break;
			case OUTGOING:
				sumallout.incrementCallCounter();
				sumallout.updateDuration(cdVO.getCallDuration());
				sumallout.updateLastCallDate(cdVO.getLastCallDate());
				break;
			case MISSED:
				sumallmiss.incrementCallCounter();
				sumallmiss.updateDuration(cdVO.getCallDuration());
				sumallmiss.updateLastCallDate(cdVO.getLastCallDate());
				break;

			default:
				break;
			}
			prog++;

			// Update other values
			if (cdVO.getLastCallDate() > maxLastCallDate) {
				maxLastCallDate = cdVO.getLastCallDate();
				duration = cdVO.getCallDuration();
			}
		}
		// All three summaries are written even when a type had no rows.
		AppPersistenceManager.getInstance(getApplicationContext()).updateCallSumarry(sumallin);
		AppPersistenceManager.getInstance(getApplicationContext()).updateCallSumarry(sumallout);
		AppPersistenceManager.getInstance(getApplicationContext()).updateCallSumarry(sumallmiss);

		// Update the modified value in the database
		if (maxLastCallDate > 0) {
			// The latest call start plus its duration in seconds times 1000; a date of 1,000,000
			// with 30 seconds gives 1,030,000.
			maxLastCallDate += 1000 * duration;
			AppPersistenceManager.getInstance(getApplicationContext()).updateAppProperty(AppPersistenceManager.DB_MODIFIED_TIME, maxLastCallDate + "");
			AppContext.setLastDBUpatedTime(maxLastCallDate);
		}
	}
}

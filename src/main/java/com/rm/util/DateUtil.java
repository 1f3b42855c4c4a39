/*
 * Formats epoch milliseconds as date text and second counts as duration text, and computes
 * local-time day bounds and filter start times. Each method is static and builds its own Calendar
 * or formatter, so calls share no state.
 */
package com.rm.util;

import android.text.format.DateFormat;

import com.rm.constants.TopHistoryFilterType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static final String DATE_FORMAT = "MMMM dd, yyyy h:mm:ssaa";
	public static final String DATE_FORMAT_SLASH = "MM/dd/yy h:mm:ssaa";
	public static final String DATE_FORMAT_ONLY_DATE = "MM/dd/yyyy";
	public static final String DATE_FORMAT_SLASH_ONLY_DATE = "MM/dd/yy";
	public static final String DURATION_FORMAT_FULL = "DURATION_FORMAT_FULL";
	public static final String DURATION_FORMAT_COLON = "DURATION_FORMAT_COLON";
	
	public static String getFormattedDateStr(long milliseconds) {
		return getFormattedDateStr(milliseconds, DATE_FORMAT);
	}
	/**
	 * Throws when the text does not match DATE_FORMAT, the same pattern the one-argument
	 * getFormattedDateStr writes.
	 */
	public static long getTime(String dateString) throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Date date = sdf.parse(dateString);
		return date.getTime();
		
		
	}
	public static String getFormattedDateStr(long milliseconds, String format) {
		Date dt = new Date(milliseconds);
		CharSequence charSequence = DateFormat.format(
				format, dt);
		return charSequence.toString();
	}

	public static String getFormattedDuration(long seconds) {
		return getFormattedDuration(seconds, DURATION_FORMAT_FULL);
	}

	public static String getFormattedDuration(long seconds, String format) {
		String retVal = "";
		// Cascading divisions: 90061 seconds gives mins 1501, sec 1, hrs 25, min 1, days 1, hr 1.
		int mins = ((int) (seconds / 60));
		String sec = (seconds % 60) + "";
		int hrs = mins / 60;
		String min = (mins % 60) + "";
		int days = hrs / 24;
		String hr = (hrs % 24) + "";
		// FULL matches ignoring case and COLON matches exactly; 90061 gives "1 days, 1hours,
		// 1minutes, 1 seconds" or "1:01:01:01".
		if (DURATION_FORMAT_FULL.equalsIgnoreCase(format)) {
			retVal = days + " days, " + hr + "hours, " + min + "minutes, " + sec
					+ " seconds";
		} else if (DURATION_FORMAT_COLON.equals(format)) {
			// Days stay unpadded; only hours, minutes and seconds get a leading zero.
			if (hr.length() == 1) {
				hr = "0" + hr;
			}
			if (min.length() == 1) {
				min = "0" + min;
			}
			if (sec.length() == 1) {
				sec = "0" + sec;
			}
			retVal = days + ":" + hr + ":" + min + ":" + sec;
		}
		// Any other format, null included, yields an empty string.
		return retVal;
	}

	/**
	 * Milliseconds are not cleared, so the start is midnight plus the current millisecond, moved
	 * back a week, month or year; ALL gives 0. The lenient Calendar rolls month -1 into the prior
	 * year, so January 15 becomes December 15.
	 */
	public static long getFromDate(TopHistoryFilterType type) {

		long frmDate = 0;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		switch (type) {
		case ALL:
			frmDate = 0;
			break;
		case WEEK:
			cal.set(Calendar.WEEK_OF_YEAR,
					cal.get(Calendar.WEEK_OF_YEAR) - 1);
			frmDate = cal.getTimeInMillis();
			break;
		case MONTH:
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
			frmDate = cal.getTimeInMillis();
			break;
		case YEAR:
			cal.set(Calendar.YEAR,
					cal.get(Calendar.YEAR) - 1);
			frmDate = cal.getTimeInMillis();
			break;
		default:
			break;
		}
		return frmDate;
	}

	/**
	 * Milliseconds keep their current value here and in the other day-bound methods, so this is
	 * 23:59:59 plus up to 999 ms.
	 */
	public static long getTodayLastTime() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		return cal.getTimeInMillis();
	}

	public static long getTodayBeginningTime() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Rounds up to whole minutes but returns seconds: 61 gives 120, and 60 gives 60.
	 */
	public static long getRoundedMinutes(long seconds) {
		long minutes = seconds / 60;
		long secRemain = seconds % 60;
		if (secRemain > 0) {
			minutes = minutes + 1;
		}
		return minutes * 60;
	}

	/**
	 * Gives the same bound as getTodayBeginningTime, but for the day containing time, in the
	 * default time zone.
	 */
	public static long getFromBeginningTime(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return cal.getTimeInMillis();
	}

	public static long getToLastTime(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		return cal.getTimeInMillis();
	}

}

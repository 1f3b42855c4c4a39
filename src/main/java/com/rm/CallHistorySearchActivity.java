/*
 * Builds a search screen where the user chooses a date range, a call type and an optional contact
 * number, then opens SearchResultsActivity with those choices packed into a SearchBean. The date
 * buttons, the "today" checkboxes and the restored state all go through updateDateRange, which
 * writes fromDate/toDate as epoch milliseconds and refreshes the button text. The radio group sets
 * historyType, and the contact picker result sets selectedPhno. These fields are saved across
 * recreation and read when the results intent is built. BackgroundWorker can run doSearchAction
 * off the UI thread behind a progress dialog and hand its list to showSearchResults.
 */
package com.rm;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rm.constants.CallType;
import com.rm.constants.Constants;
import com.rm.entity.CallDurationVO;
import com.rm.persistence.AppPersistenceManager;
import com.rm.ui.beans.SearchBean;
import com.rm.util.DateUtil;
import com.rm.util.DurationComparator;
import com.rm.util.StringUtil;
import com.rm.vo.ContactUIBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Provides search option Incoming call, outgoing call, Missed call. Start date,
 * end date, phone numbers
 */
public class CallHistorySearchActivity extends SherlockActivity {

	/**
	 * Each button's label shows the current choice: a formatted date for from/to, and the contact
	 * name or "--All--" for the phone button.
	 */
	private Button btnFrom;
	private Button btnTo;
	private Button btnPhone;

	private RadioGroup callTypeGroup;

	/**
	 * Checking either box sets its end of the range to the current day. Picking a date in the
	 * matching dialog unchecks it again.
	 */
	private CheckBox chkTodayFrom;
	private CheckBox chkTodayTo;

	/**
	 * These are created on the first click and then reused, so they keep the last date chosen in
	 * them rather than re-reading the p* fields.
	 */
	private DatePickerDialog dpickerFrom;
	private DatePickerDialog dpickerTo;

	// If pickForToDate is true show 'TO date' date picker else show 'From Date
	// date picker'
	private boolean pickForToDate = false;

	/**
	 * An empty or null value means no number filter. setInitialSearchParams sets it to null, and
	 * updatePhoneNo then shows "--All--".
	 */
	private String selectedPhno = "";
	/**
	 * Starts as ALL, but onCreate replaces it at once with the call type from the launching
	 * intent, or with the saved value.
	 */
	private CallType historyType = CallType.ALL;

	/**
	 * Request code for the contact picker. onActivityResult only handles results that carry this
	 * code.
	 */
	private static final int REQUEST_CONTACT_NUMBER = 123456789;

	/**
	 * Epoch milliseconds. fromDate is set to 00:00:00 of its day and toDate to 23:59:59 of its
	 * day, so the range includes both end days.
	 */
	private long fromDate;
	private long toDate;

	/**
	 * Day, month and year fields that seed the date pickers. Months are zero-based as in Calendar,
	 * so January is 0.
	 */
	private int pDayFrom, pMonthFrom, pYearFrom;
	private int pDayTo, pMonthTo, pYearTo;

	/**
	 * Bundle keys shared by onSaveInstanceState and the restore branch of onCreate.
	 */
	private final String KEY_TO_DATE = "KEY_TO_DATE";
	private final String KEY_FROM_DATE = "KEY_FROM_DATE";
	private final String KEY_PH_NO = "KEY_PH_NO";
	private final String KEY_CALL_TYPE = "KEY_CALL_TYPE";

	/**
	 * Listener of from date picker
	 */
	private DatePickerDialog.OnDateSetListener pFromDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			pYearFrom = year;
			pMonthFrom = monthOfYear;
			pDayFrom = dayOfMonth;
			// pickForToDate was set to false by the from button's click, so the shared
			// updateDateRange overload writes fromDate.
			updateDateRange(pYearFrom, pMonthFrom, pDayFrom);
			// Unchecking fires the checkbox listener with isChecked false, which does nothing, so
			// the picked date is kept.
			chkTodayFrom.setChecked(false);
		}
	};

	/**
	 * Listener of 'to date' date picker
	 */
	private DatePickerDialog.OnDateSetListener pToDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			pYearTo = year;
			pMonthTo = monthOfYear;
			pDayTo = dayOfMonth;
			// The to button's click set pickForToDate to true before showing this dialog, so this
			// writes toDate.
			updateDateRange(pYearTo, pMonthTo, pDayTo);
			chkTodayTo.setChecked(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callhistory);
		setTitle(R.string.title_call_history);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Needs an extras bundle that holds Constants.CALL_TYPE. Without extras, getExtras()
		// returns null and this line throws.
		historyType = CallType.getEnum(getIntent().getExtras().getInt(
				Constants.CALL_TYPE));

		btnFrom = (Button) findViewById(R.id.btnFrmDt);
		btnTo = (Button) findViewById(R.id.btnToDt);
		btnPhone = (Button) findViewById(R.id.btnPhNo);

		callTypeGroup = (RadioGroup) findViewById(R.id.radioGrpCallHistory);

		chkTodayFrom = (CheckBox) findViewById(R.id.chkTodayFrmDtCH);
		chkTodayTo = (CheckBox) findViewById(R.id.chkTodayToDtCH);

		btnFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickForToDate = false;
				// The dialog is built only when it is null, using the p* fields as they are at
				// that first click.
				if (dpickerFrom == null) {
					dpickerFrom = new DatePickerDialog(
							CallHistorySearchActivity.this,
							pFromDateSetListener, pYearFrom, pMonthFrom, pDayFrom);
				}
				dpickerFrom.show();
			}
		});

		btnTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickForToDate = true;
				if (dpickerTo == null) {
					dpickerTo = new DatePickerDialog(
							CallHistorySearchActivity.this, pToDateSetListener,
							pYearTo, pMonthTo, pDayTo);
				}
				dpickerTo.show();
			}
		});

		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContactList(v);

			}
		});

		callTypeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// There is no case for an "all" choice, so historyType keeps its last
						// value until one of the three radios is checked.
						switch (checkedId) {
						case R.id.radioOutGoing:
							historyType = CallType.OUTGOING;
							break;

						case R.id.radioIncoming:
							historyType = CallType.INCOMING;
							break;

						case R.id.radioMissed:
							historyType = CallType.MISSED;
							break;
						}
					}
				});
		chkTodayFrom
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Reacts only to checking. Unchecking leaves fromDate as it is.
							updateDateRange(Calendar.getInstance(), false);
						}
					}
				});

		chkTodayTo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					updateDateRange(Calendar.getInstance(), true);
				}

			}
		});

		// A saved state wins over the intent's call type. The p* fields are rebuilt from the saved
		// millis so that new pickers open on the restored dates.
		if (savedInstanceState != null) {
			fromDate = savedInstanceState.getLong(KEY_FROM_DATE);
			toDate = savedInstanceState.getLong(KEY_TO_DATE);
			historyType = CallType.getEnum(savedInstanceState
					.getInt(KEY_CALL_TYPE));
			selectedPhno = savedInstanceState.getString(KEY_PH_NO);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(fromDate);
			pDayFrom = cal.get(Calendar.DAY_OF_MONTH);
			pMonthFrom = cal.get(Calendar.MONTH);
			pYearFrom = cal.get(Calendar.YEAR);
			// updateDateRange changes cal's time fields. That is harmless here because
			// setTimeInMillis below resets cal before it is used for the to date.
			updateDateRange(cal, false);

			cal.setTimeInMillis(toDate);
			pDayTo = cal.get(Calendar.DAY_OF_MONTH);
			pMonthTo = cal.get(Calendar.MONTH);
			pYearTo = cal.get(Calendar.YEAR);
			updateDateRange(cal, true);
			setCallTypeRadioButton();
			updatePhoneNo();
		} else {
			setInitialSearchParams();
		}

		// load ad
		adView = (AdView) findViewById(R.id.adView);
		// The ad view is kept in a field so onDestroy can destroy it before the activity is torn
		// down.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private AdView adView;

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the call type as its int value. onCreate turns it back into the enum with
		// CallType.getEnum.
		outState.putInt(KEY_CALL_TYPE, historyType.getValue());
		outState.putLong(KEY_FROM_DATE, fromDate);
		outState.putLong(KEY_TO_DATE, toDate);
		outState.putString(KEY_PH_NO, selectedPhno);
	}

	/**
	 * Rebuilt on each doSearchAction and showSearchResults call from the current historyType,
	 * dates and selectedPhno.
	 */
	private SearchBean searchBean;

	/**
	 * Cleared by stopBbackgroundWorkerTask. No line shown here assigns it.
	 */
	private BackgroundWorker backgroundWorker;

	/**
	 * Perform action depending on selected call type.
	 * 
	 * 1. If call type is not 'Missed' then call durations grouped by number are
	 * fetched from the local database. 2. If call type is 'Missed' then call
	 * counters grouped by number are fetched from the local database.
	 */
	private List<CallDurationVO> doSearchAction() {

		// Runs on BackgroundWorker's thread and only reads the activity fields.
		searchBean = new SearchBean();
		searchBean.setCalltype(historyType);
		searchBean.setFromDate(fromDate);
		searchBean.setToDate(toDate);
		searchBean.setPhoneNo(selectedPhno);
		// Perform search operation in backend
		List<CallDurationVO> callDurationVOList = new ArrayList<CallDurationVO>();

		// Non-missed types query durations with explicit arguments, while MISSED passes the whole
		// SearchBean to the counter query. Both results are then sorted the same way.
		if (CallType.MISSED != historyType) {// Search action is performed in
												// local sqlite database which
												// contain phone call log
												// entries.
			callDurationVOList = AppPersistenceManager.getInstance(
					getApplicationContext()).fetchCallDurationGroupByNo(
					historyType, fromDate, toDate, selectedPhno);
		}
		else {
			callDurationVOList = AppPersistenceManager.getInstance(
					getApplicationContext()).fetchCallCounterGroupByNo(
					searchBean);

		}

		// sort the results by duration
		Collections.sort(callDurationVOList, new DurationComparator());

		// Returned sorted by DurationComparator. showSearchResults casts it to ArrayList, so the
		// persistence methods must return ArrayList instances.
		return callDurationVOList;
	}

	/**
	 * Show list of call history entries on a new page
	 */
	private void showSearchResults(List<CallDurationVO> callLogList) {
		searchBean = new SearchBean();
		searchBean.setCalltype(historyType);
		searchBean.setFromDate(fromDate);
		searchBean.setToDate(toDate);
		searchBean.setPhoneNo(selectedPhno);
		Intent intent = new Intent();
		// The cast throws ClassCastException for any List that is not an ArrayList.
		intent.putParcelableArrayListExtra(Constants.CALL_LOG_LIST,
				(ArrayList<CallDurationVO>) callLogList);
		intent.putExtra(Constants.SEARCH_BEAN_PARAM, searchBean);
		intent.setClass(this, SearchResultsActivity.class);
		startActivity(intent);

		// Push current activity into stack
		AppContext.getActivitiesPushed().push(this);
	}

	/**
	 * Initialize Default values
	 */
	private void setInitialSearchParams() {
		// Start date is the configured bill start day (default first day of
		// the month), end date is the day before it one month later
		String startDate = AppPersistenceManager.getInstance(
				getApplicationContext())
				.getAppConfigValue(Constants.APP_CONFIG_BILL_START_DATE);

		// A missing or empty config value falls back to day 1. A non-numeric value makes
		// Integer.valueOf below throw NumberFormatException.
		if (StringUtil.isNullOrEmpty(startDate)) {
			startDate = "1";
		}

		pDayFrom = Integer.valueOf(startDate);

		Calendar calFrom = Calendar.getInstance();

		// For any start day other than 1, the period begins in the previous month. For example,
		// with start day 15 and today March 20, the range is Feb 15 to Mar 14. In January, month
		// -1 rolls back to December of the year before, because Calendar is lenient.
		if (pDayFrom != 1) {
			calFrom.set(Calendar.MONTH, calFrom.get(Calendar.MONTH) - 1);
		}

		calFrom.set(Calendar.DAY_OF_MONTH, pDayFrom);
		calFrom.set(Calendar.HOUR_OF_DAY, 0);
		calFrom.set(Calendar.MINUTE, 0);
		calFrom.set(Calendar.SECOND, 0);

		fromDate = calFrom.getTime().getTime();
		pYearFrom = calFrom.get(Calendar.YEAR);
		pMonthFrom = calFrom.get(Calendar.MONTH);
		// The p* fields are read back after leniency, so a start day of 31 in a 30-day month ends
		// up as the 1st of the next month.
		pDayFrom = calFrom.get(Calendar.DAY_OF_MONTH);
		btnFrom.setText(DateUtil.getFormattedDateStr(fromDate, DateUtil.DATE_FORMAT_SLASH_ONLY_DATE));

		Calendar calTo = Calendar.getInstance();
		calTo.set(Calendar.YEAR, calFrom.get(Calendar.YEAR));
		calTo.set(Calendar.MONTH, calFrom.get(Calendar.MONTH) + 1);
		// The to date is the day before the start day, one month later. With start day 1,
		// DAY_OF_MONTH becomes 0, which Calendar rolls back to the last day of the from month. For
		// example, March 1 gives March 31 23:59:59.
		calTo.set(Calendar.DAY_OF_MONTH, pDayFrom - 1);
		calTo.set(Calendar.HOUR_OF_DAY, 23);
		calTo.set(Calendar.MINUTE, 59);
		calTo.set(Calendar.SECOND, 59);

		toDate = calTo.getTime().getTime();
		pYearTo = calTo.get(Calendar.YEAR);
		pMonthTo = calTo.get(Calendar.MONTH);
		pDayTo = calTo.get(Calendar.DAY_OF_MONTH);
		btnTo.setText(DateUtil.getFormattedDateStr(toDate, DateUtil.DATE_FORMAT_SLASH_ONLY_DATE));

		btnPhone.setText("--All--");
		selectedPhno = null;
		// select the radio button of the current call type
		setCallTypeRadioButton();
	}

	/**
	 * Select corresponding radio button [based on call type]
	 */
	private void setCallTypeRadioButton() {
		// A type with no matching radio button, such as ALL, leaves the radio group unchanged.
		if (historyType != null) {
			switch (historyType) {
			case OUTGOING:
				((RadioButton) findViewById(R.id.radioOutGoing)).setChecked(true);
				break;
			case INCOMING:
				((RadioButton) findViewById(R.id.radioIncoming))
						.setChecked(true);
				break;
			case MISSED:
				((RadioButton) findViewById(R.id.radioMissed)).setChecked(true);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Invoked on selection of date from date picker
	 */
	private void updateDateRange(int pYear, int pMonth, int pDay) {
		// Only the date fields are set here. The time of day is set by the Calendar overload,
		// which writes fromDate or toDate depending on pickForToDate.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, pYear);
		cal.set(Calendar.MONTH, pMonth);
		cal.set(Calendar.DAY_OF_MONTH, pDay);
		updateDateRange(cal, pickForToDate);
	}

	/**
	 * A true flag sets the to date at the end of the day (23:59:59) and false sets the from date
	 * at the start of the day.
	 */
	private void updateDateRange(Calendar cal, boolean forToDate) {
		// Only the chosen end is written. Nothing here checks that fromDate is not later than
		// toDate.
		if (forToDate) {
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			toDate = cal.getTime().getTime();
			btnTo.setText(DateUtil.getFormattedDateStr(toDate, DateUtil.DATE_FORMAT_SLASH_ONLY_DATE));

		} else {
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			this.fromDate = cal.getTime().getTime();
			btnFrom.setText(DateUtil.getFormattedDateStr(this.fromDate,
					DateUtil.DATE_FORMAT_SLASH_ONLY_DATE));
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// Get contact list from phone database
	public void showContactList(View view) {
		// The picker lists phone-number rows, so the returned URI names a single Phone row, not a
		// whole contact.
		Intent contactPickerIntent = new Intent(
				Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, REQUEST_CONTACT_NUMBER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// check whether the result is ok
		if (resultCode == RESULT_OK && data != null) {
			// Check for the request code, we might be using multiple startActivityForReslut
			switch (requestCode) {
			case REQUEST_CONTACT_NUMBER:
				// Get the Uri of the selected phone record
				Uri uriOfPhoneNumberRecord = data.getData();

				// get the id of record
				String idOfPhoneRecord = uriOfPhoneNumberRecord
						.getLastPathSegment();

				// The last path segment of the returned URI is used as the Phone row _ID to read
				// just that row's NUMBER column.
				Cursor cursor = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
						ContactsContract.CommonDataKinds.Phone._ID + "=?",
						new String[] { idOfPhoneRecord }, null);

				// If no row matches, selectedPhno keeps its previous value, but updatePhoneNo
				// still runs and redraws the button from it.
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();

						int idx = cursor
								.getColumnIndex(
										ContactsContract.CommonDataKinds.Phone.NUMBER);

						// get the phone number
						selectedPhno = cursor.getString(idx);
						selectedPhno = StringUtil
								.normalizePhoneNumber(selectedPhno);
					}
					cursor.close();
					updatePhoneNo();
				}
				break;
			}
		}
	}

	/**
	 * Shows the contact name for selectedPhno, or "--All--" when no number is chosen. The name
	 * comes from the Android contacts database on each call.
	 */
	private void updatePhoneNo() {
		// update UI and add selected phone no
		if (!StringUtil.isNullOrEmpty(selectedPhno)) {
			// Fetch contact name & lookup URL from Android database
			ContactUIBean contactBean = AndroidDBCallHelper
					.getContactDisplayDetails(getContentResolver(), selectedPhno);
			// Cache contact name & lookup URL
			if (AppContext.getPhoneNoContactMap().get(selectedPhno) == null) {
				// The shared AppContext map is filled only for numbers it does not hold yet, so an
				// existing entry is never replaced.
				AppContext.getPhoneNoContactMap().put(selectedPhno,
						contactBean);
			}
			btnPhone.setText(contactBean.getContactName());

		} else {
			btnPhone.setText("--All--");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_call_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The menu search opens the results screen with an empty list and the current search
		// parameters. BackgroundWorker is not started here.
		case R.id.menuSearchCS:
			// Perform Search action
			List<CallDurationVO> callDurationVOList = new ArrayList<CallDurationVO>();
			showSearchResults(callDurationVOList);
			break;
		case R.id.menuResetParam:
			setInitialSearchParams();
			break;
		// Pushes this activity onto the AppContext stack before it opens the summary screen and
		// finishes.
		case R.id.menuHome:
			// Push current activity into stack
			AppContext.getActivitiesPushed().push(this);
			goHome();
			finish();
			break;
		// The action-bar up arrow takes the same route as the back key, but without the
		// super.onBackPressed call.
		case android.R.id.home:
			doBackAction();
			break;
		}
		// Returns true for every item, including ids this switch does not handle.
		return true;
	}

	private void goHome() {
		Intent intent = new Intent();
		intent.setClass(this, CalldurationSummaryActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		doBackAction();
		super.onBackPressed();
	}

	private void doBackAction() {
		// SUMMARY_FLOW only finishes this screen. SEARCH_CALL_HISTORY_FLOW also opens the summary
		// screen first. Any other flow opens the summary screen and leaves this activity running.
		switch (AppContext.getCurrentParentFlow()) {
		case SUMMARY_FLOW:
			finish();
			break;
		case SEARCH_CALL_HISTORY_FLOW:
			goHome();
			finish();
			break;
		default:
			goHome();
			break;
		}
	}

	private void doPostExecuteAction(List<CallDurationVO> callDurationVOList) {
		showSearchResults(callDurationVOList);
	}

	/**
	 * Cancel the background search task
	 */
	private void stopBbackgroundWorkerTask() {
		// cancel(true) also interrupts the worker thread if doInBackground is running.
		if (backgroundWorker != null) {
			backgroundWorker.cancel(true);
			backgroundWorker = null;
		}
		backgroundWorker = null;
	}

	private ProgressDialog progressDialog = null;

	/**
	 * doInBackground runs doSearchAction on a worker thread. The progress and post-execute
	 * callbacks run on the UI thread, where the dialog and the navigation happen.
	 */
	private class BackgroundWorker extends
			AsyncTask<String, Integer, List<CallDurationVO>> {

		@Override
		protected List<CallDurationVO> doInBackground(String... params) {
			// Publish 1% progress
			int progress = 1;
			// Gives (int)(1 / 100f * 100) = 1. Publishing at all is what makes onProgressUpdate
			// show the dialog. The value is not read.
			publishProgress((int) (progress / 100f * 100));
			List<CallDurationVO> callDurationVOList = doSearchAction();

			// Publish 100% progress
			progress = 100;
			publishProgress((int) (progress / 100f * 100));
			return callDurationVOList;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// handle progress update
			if (progressDialog == null || !progressDialog.isShowing()) {
				// Loading call logs...
				progressDialog = new ProgressDialog(
						CallHistorySearchActivity.this);
				// A new dialog is made only when none is showing. So the first publish (1) shows
				// it, and the second (100) finds it showing and does nothing.
				progressDialog.setMessage(getString(R.string.progress_loading_logs));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(List<CallDurationVO> callDurationVOList) {

			// The dialog is dismissed before doPostExecuteAction starts SearchResultsActivity with
			// the sorted list.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			doPostExecuteAction(callDurationVOList);

		}
	}

}

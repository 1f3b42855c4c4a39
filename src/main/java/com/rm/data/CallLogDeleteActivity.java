/*
 * Lets the user pick a time window (last hour, today, all, or a custom from/to day range) and a
 * call category, then hands those choices to CallLogDeleteService. Radio and date-picker listeners
 * write the choices into fields. Confirming from the menu copies them into a DeleteLogCriteria,
 * binds the service and registers a receiver. When the connection arrives, a background task
 * passes the criteria to the service, and broadcasts from the service open or close a spinner
 * dialog. When the task ends it dismisses the spinner, unbinds, unregisters, flags the summary for
 * reload and reports success.
 */
package com.rm.data;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rm.AppContext;
import com.rm.R;
import com.rm.constants.CallType;
import com.rm.constants.DeleteTypeEnum;
import com.rm.data.services.CallLogDeleteService;
import com.rm.dialog.AlertDialogHelper;
import com.rm.util.DateUtil;
import com.rm.vo.DeleteLogCriteria;

import java.util.Calendar;

public class CallLogDeleteActivity extends SherlockActivity {
	private Button btnFrom;
	private Button btnTo;
	private DeleteTypeEnum deleteType;
	private CallType callType;
	private RadioGroup deleteTypeGroup;
	private RadioGroup callTypeGroup;
	/**
	 * Epoch milliseconds: the start of the "from" day (00:00:00) and, in toDate, the end of the
	 * "to" day (23:59:59). Both are copied into the criteria whatever delete type is chosen.
	 */
	private long fromDate;
	/**
	 * Each picker is built on the first click of its button and then reused, so its starting date
	 * comes from the p* fields as they were at that first click.
	 */
	private DatePickerDialog dpickerFrom;
	private DatePickerDialog dpickerTo;
	/**
	 * The p* fields follow the Calendar convention, with months counted from zero (0 is January).
	 * They seed the pickers and take each picked date.
	 */
	private int pYearFrom;
	private int pMonthFrom;
	private int pDayFrom = 1;
	private int pYearTo;
	private int pMonthTo;
	private int pDayTo;
	private DeleteLogCriteria deleteCriteria;
	private long toDate;
	/**
	 * Set by whichever date button was clicked last; updateDateRange reads it to decide which end
	 * of the range a picked date sets.
	 */
	private boolean pickForToDate = false;
	private AlertDialog alertDialog;
	private AdView adView;
	private ProgressDialog progressDialog;
	/**
	 * Created on the main thread and passed to registerReceiver, so onReceive and its dialog work
	 * run on that thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Guards both registering and unregistering, because unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	private boolean mReceiversRegistered = false;

	private boolean mIsBound = false;
	private CallLogDeleteService service;

	/**
	 * Kept in a field so the background task can pass the same bind intent on to the service.
	 */
	private Intent intentService;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ignore the orientation sensor
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.delete_logs);
		setTitle(R.string.title_delete_logs);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		btnFrom = (Button) findViewById(R.id.btnStrtDtDL);
		btnTo = (Button) findViewById(R.id.btnEndDtDL);
		deleteTypeGroup = (RadioGroup) findViewById(R.id.rdBtnGrpDL);
		callTypeGroup = (RadioGroup) findViewById(R.id.rdBtnGrpCallTypeDL);


		btnFrom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This must be reset before the dialog opens, because both date listeners route
				// through pickForToDate and not through their own identity.
				pickForToDate = false;
				if (dpickerFrom == null) {
					dpickerFrom = new DatePickerDialog(
							CallLogDeleteActivity.this, pFromDateSetListener,
							pYearFrom, pMonthFrom, pDayFrom);
				}
				dpickerFrom.show();
			}
		});

		btnTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickForToDate = true;
				if (dpickerTo == null) {
					dpickerTo = new DatePickerDialog(CallLogDeleteActivity.this,
							pToDateSetListener, pYearTo, pMonthTo, pDayTo);
				}
				dpickerTo.show();
			}
		});

		deleteTypeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Both buttons are disabled first and only the custom option enables them
						// again, so leaving custom greys them out. The dates already picked are
						// kept.
						btnFrom.setEnabled(false);
						btnTo.setEnabled(false);
						switch (checkedId) {
						case R.id.rdBtn1hr:
							deleteType = DeleteTypeEnum.ONE_HR;
							break;
						case R.id.rdBtnToday:
							deleteType = DeleteTypeEnum.TODAY;
							break;
						case R.id.rdBtnAll:
							deleteType = DeleteTypeEnum.ALL;
							break;
						case R.id.rdBtnCustom:
							btnFrom.setEnabled(true);
							btnTo.setEnabled(true);
							deleteType = DeleteTypeEnum.CUSTOM;
							break;
						}

					}
				});

		callTypeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rdBtnAllCallDL:
							callType = CallType.ALL;
							break;
						case R.id.rdBtnInCallDL:
							callType = CallType.INCOMING;
							break;
						case R.id.rdBtnOutCallDL:
							callType = CallType.OUTGOING;
							break;
						case R.id.rdBtnMsdCallDL:
							callType = CallType.MISSED;
							break;
						}

					}
				});
		// Runs after the listeners above are attached, so the radio buttons it checks also pass
		// through those listeners.
		setInitialSearchParams();
		this.btnFrom.setEnabled(false);
		this.btnTo.setEnabled(false);
		//AdView
		adView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_delete_log, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menuDeleteLogs:
			confirmDeleteAction();
			break;
		default:
			break;
		}
		// The result of super is returned for every item, including the ones handled here.
		return super.onOptionsItemSelected(item);
	}

	private void confirmDeleteAction() {
		// Yes dismisses and starts the deletion; No only dismisses. Both read the alertDialog
		// field, which is assigned below before the dialog can be clicked.
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				CallLogDeleteActivity.this.deleteLogs();
			}
		};
		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				alertDialog.dismiss();
			}
		};
		AlertDialogHelper alDlgHelper = new AlertDialogHelper(this,
				yesListener, noListener);
		this.alertDialog = alDlgHelper
				.createConfirmationDialog(
						getString(R.string.confirm_delete_log),
						getString(R.string.title_delete_log_dialog));
		this.alertDialog.show();
	}

	private void deleteLogs() {
		// The criteria capture the selections as they stand at confirmation; later changes on
		// screen do not affect a deletion already under way.
		this.deleteCriteria = new DeleteLogCriteria(deleteType, callType);
		deleteCriteria.setFrmDate(fromDate);
		deleteCriteria.setToDate(toDate);
		// The work does not start here. It starts in onServiceConnected once the binding
		// completes. The receiver is normally already registered by onResume, so the next call is
		// then a no-op.
		doBindService();
		registerBroadCastRcvr();
	}

	private void setInitialSearchParams() {
		Calendar calFrom = Calendar.getInstance();
		// pDayFrom is still 1 on the first call here, because no date has been picked yet.
		calFrom.set(Calendar.DAY_OF_MONTH, pDayFrom);
		calFrom.set(Calendar.HOUR_OF_DAY, 0);
		calFrom.set(Calendar.MINUTE, 0);
		calFrom.set(Calendar.SECOND, 0);
		this.fromDate = calFrom.getTime().getTime();
		this.pYearFrom = calFrom.get(Calendar.YEAR);
		this.pMonthFrom = calFrom.get(Calendar.MONTH);
		// Read back from the calendar so the picker seed matches the stored fromDate.
		this.pDayFrom = calFrom.get(Calendar.DATE);
		this.btnFrom.setText(DateUtil.getFormattedDateStr(this.fromDate,
				DateUtil.DATE_FORMAT_SLASH_ONLY_DATE));

		Calendar calTo = Calendar.getInstance();
		// With the lenient default Calendar, day 0 of the next month is the last day of this one.
		// For example, on March 15 the start becomes March 1 00:00:00 and the end March 31
		// 23:59:59, so the default range is the whole month that holds today.
		calTo.set(Calendar.MONTH, (calFrom.get(Calendar.MONTH) + 1));
		calTo.set(Calendar.DAY_OF_MONTH, (pDayFrom - 1));
		calTo.set(Calendar.HOUR_OF_DAY, 23);
		calTo.set(Calendar.MINUTE, 59);
		calTo.set(Calendar.SECOND, 59);
		this.toDate = calTo.getTime().getTime();
		this.pYearTo = calTo.get(Calendar.YEAR);
		this.pMonthTo = calTo.get(Calendar.MONTH);
		this.pDayTo = calTo.get(Calendar.DATE);
		this.btnTo.setText(DateUtil.getFormattedDateStr(this.toDate,
				DateUtil.DATE_FORMAT_SLASH_ONLY_DATE));

		// This also resets the delete type to one hour, not only the call type.
		this.setCallTypeRadioButton();
	}

	private void setCallTypeRadioButton() {
		// The fields are set directly as well as through the checked buttons, so the defaults do
		// not depend on the listeners firing.
		RadioButton rdBtn = (RadioButton) findViewById(R.id.rdBtn1hr);
		rdBtn.setChecked(true);
		deleteType = DeleteTypeEnum.ONE_HR;

		rdBtn = (RadioButton) findViewById(R.id.rdBtnAllCallDL);
		rdBtn.setChecked(true);
		callType = CallType.ALL;
	}

	private DatePickerDialog.OnDateSetListener pFromDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			pYearFrom = year;
			pMonthFrom = monthOfYear;
			pDayFrom = dayOfMonth;
			updateDateRange(pYearFrom, pMonthFrom, pDayFrom);
		}
	};

	private DatePickerDialog.OnDateSetListener pToDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			pYearTo = year;
			pMonthTo = monthOfYear;
			pDayTo = dayOfMonth;
			updateDateRange(pYearTo, pMonthTo, pDayTo);
		}
	};

	/**
	 * The calendar starts at the current moment and only the date is replaced. The other overload
	 * then overwrites hours, minutes and seconds. The month is zero-based, as the picker supplies
	 * it.
	 */
	private void updateDateRange(int pYear, int pMonth, int pDay) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, pYear);
		cal.set(Calendar.MONTH, pMonth);
		cal.set(Calendar.DATE, pDay);
		// The end is chosen from pickForToDate, so a date applies to the side whose button opened
		// the picker.
		updateDateRange(cal, pickForToDate);
	}

	/**
	 * When foToDate is true the day is stretched to 23:59:59 and stored as toDate; otherwise it is
	 * set to 00:00:00 and stored as fromDate. Milliseconds are left as they were in the calendar.
	 */
	private void updateDateRange(Calendar cal, boolean foToDate) {
		if (foToDate) {
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			this.toDate = cal.getTime().getTime();
			btnTo.setText(DateUtil.getFormattedDateStr(this.toDate,
					DateUtil.DATE_FORMAT_SLASH_ONLY_DATE));
		} else {
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			this.fromDate = cal.getTime().getTime();
			btnFrom.setText(DateUtil.getFormattedDateStr(this.fromDate,
					DateUtil.DATE_FORMAT_SLASH_ONLY_DATE));
		}

	}

	/**
	 * A progress broadcast opens the spinner if needed and sets its progress from the intent
	 * flags; a done broadcast closes it. The two checks are independent, not if/else.
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(CallLogDeleteService.CUSTOM_INTENT)) {
				showProgressDialog();
				progressDialog.setProgress(intent.getFlags());
			}
			if (action.equals(CallLogDeleteService.CUSTOM_INTENT_DONE)) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}
	};
	
	/**
	 * The null permission means any sender of these actions is accepted. mHandler makes delivery
	 * happen on the main thread.
	 */
	private void registerBroadCastRcvr() {
		if (!mReceiversRegistered) {
			IntentFilter intentToReceiveFilter = new IntentFilter();
			intentToReceiveFilter.addAction(CallLogDeleteService.CUSTOM_INTENT);
			intentToReceiveFilter.addAction(CallLogDeleteService.CUSTOM_INTENT_DONE);
			registerReceiver(mIntentReceiver, intentToReceiveFilter, null,
					mHandler);
			mReceiversRegistered = true;
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder is cast to the service's own binder type, so this only works for an
			// in-process binding to CallLogDeleteService.
			service = ((CallLogDeleteService.MyBinder) binder).getService();
			mIsBound = true;
			//when service is bound, start handling intent
			if (service != null) {
				new BackgroundWorker(CallLogDeleteActivity.this).execute();
			}
		}

		// Only the reference is cleared. mIsBound stays set, so onDestroy still calls
		// unbindService.
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};

	private void doBindService() {
		intentService = new Intent(this, CallLogDeleteService.class);
		intentService.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// BIND_AUTO_CREATE creates the service if it is not running. mIsBound takes the result, so
		// a failed bind is never unbound later.
		mIsBound = bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * A new dialog is built only when there is none or the old one is hidden. Repeated progress
	 * broadcasts therefore reuse the dialog on screen instead of stacking new ones.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(this
					.getString(R.string.title_delete_progress));
			progressDialog.show();
		} else if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(this
					.getString(R.string.title_delete_progress));
			progressDialog.show();
		}
	}

	/**
	 * The ad view is released before super, and the service is unbound after it.
	 */
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		doUnBindService();
	}

	private void doUnBindService() {
		// mIsBound is set once the bind is requested, so a screen closed before the connection
		// arrives still unbinds.
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Broadcasts that arrive while the screen is paused are lost. onPostExecute closes the
		// spinner itself for this reason.
		unregisterBroadCastRcvr();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerBroadCastRcvr();
	}

	private void unregisterBroadCastRcvr() {
		if (mReceiversRegistered) {
			unregisterReceiver(mIntentReceiver);
			mReceiversRegistered = false;
		}
	}
	
	private void doPostDeleteTask() {
		// A shared static flag that tells other screens their summary must be reloaded.
		AppContext.isReloadSummaryNeeded = true;
		AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this);
		alertDialogHelper.createAndShowDialog(R.string.info_delete_success,
				getString(R.string.title_success));
	}
	/**
	 * doInBackground calls the service off the main thread; onPostExecute runs back on the main
	 * thread for the dialog and unbind work.
	 */
	private class BackgroundWorker extends AsyncTask<Void, Integer, Long> {
		private CallLogDeleteActivity activity = null;

		BackgroundWorker(CallLogDeleteActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Long doInBackground(Void... arg0) {
			long result = 10;
			// With result 10 this publishes 10 / 100.0 * 100 = 10. onProgressUpdate is empty, so
			// nothing on screen changes.
			publishProgress((int) (result / (100.0f) * 100));
			// The activity is passed along so the service can refer back to this screen while it
			// works.
			activity.service.handledIntent(intentService, deleteCriteria,
					CallLogDeleteActivity.this);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
			// Closed here too in case the done broadcast was not received, for example while the
			// receiver was unregistered.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// unbind the service to let it stop
			doUnBindService();
			// unregister the receiver
			unregisterBroadCastRcvr();
			// Runs whenever doInBackground returns normally; the success dialog does not check
			// what the service did.
			doPostDeleteTask();
		}
	}

}

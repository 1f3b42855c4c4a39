/*
 * Lets the user edit three billing settings, pulse unit, rate per pulse and bill start date, read
 * from the app config store into text fields. The Save menu item writes them back, filling
 * defaults for empty fields, and closes the screen, while the up arrow closes it without saving. A
 * banner ad is loaded on creation and destroyed with the activity.
 */
package com.rm;

import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rm.constants.Constants;
import com.rm.persistence.AppPersistenceManager;
import com.rm.util.StringUtil;

public class SettingsActivity extends SherlockActivity {

	private EditText txtBillStartDate;
	private EditText txtPulseRate;
	private EditText txtPulseUnit;	
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setTitle(R.string.title_settings);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		txtPulseUnit = (EditText) findViewById(R.id.txtPulseUnit);
		txtBillStartDate = (EditText) findViewById(R.id.txtBillStartDate);
		txtPulseRate = (EditText) findViewById(R.id.txtRatePerPulse);

		String pulseUnit = AppPersistenceManager.getInstance(getApplicationContext()).getAppConfigValue(Constants.APP_CONFIG_BILL_PULSE_UNIT);
		String pulseRate = AppPersistenceManager.getInstance(getApplicationContext()).getAppConfigValue(Constants.APP_CONFIG_BILL_PULSE_RATE);
		String billStartDate = AppPersistenceManager.getInstance(getApplicationContext()).getAppConfigValue(Constants.APP_CONFIG_BILL_START_DATE);
		
		txtPulseRate.setText(pulseRate);
		txtPulseUnit.setText(pulseUnit);
		txtBillStartDate.setText(billStartDate);
		
		   // Look up the AdView as a resource and load a request.
	    adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);

	}

	@Override
	protected void onDestroy() {
		// Destroying the ad view before super.onDestroy releases its resources while the activity
		// still exists.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_settings, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The up arrow closes the screen, discarding any edits.
		case android.R.id.home:
			finish();

			break;
		// Saves before finishing; the text is stored as typed, with no check that it is numeric.
		case R.id.menuSave:
			doSaveAction();
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void doSaveAction() {

		String pulseUnit = txtPulseUnit.getText().toString();
		String pulseRate = txtPulseRate.getText().toString();
		String billStartDate = txtBillStartDate.getText().toString();
		
		// Empty fields fall back to defaults, 60 for the unit, 0 for the rate and 1 for the start
		// date, so no empty value is stored.
		if(StringUtil.isNullOrEmpty(pulseUnit))
		{
			pulseUnit="60";
		}
		
		if(StringUtil.isNullOrEmpty(pulseRate))
		{
			pulseRate="0";
		}
		
		if(StringUtil.isNullOrEmpty(billStartDate))
		{
			billStartDate="1";
		}
		
		AppPersistenceManager.getInstance(getApplicationContext()).updateAppProperty(Constants.APP_CONFIG_BILL_PULSE_UNIT, pulseUnit);
		AppPersistenceManager.getInstance(getApplicationContext()).updateAppProperty(Constants.APP_CONFIG_BILL_PULSE_RATE, pulseRate);
		AppPersistenceManager.getInstance(getApplicationContext()).updateAppProperty(Constants.APP_CONFIG_BILL_START_DATE, billStartDate);

	}

}

/*
 * Shows the about screen with its title and a single text view that reads the app name, a space
 * and the version stored under APP_VERSION in the app's persisted config.
 */
package com.rm;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.rm.persistence.AppPersistenceManager;

/**
 * Shows the app's name and the version kept in APP_CONFIG.
 */
public class AboutAppActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setTitle(R.string.title_about);
		String version = AppPersistenceManager.getInstance(getApplicationContext())
				.getAppConfigValue(AppPersistenceManager.APP_VERSION);
		((TextView) findViewById(R.id.txtAboutApp)).setText(getString(R.string.app_name) + " " + version);
	}
}

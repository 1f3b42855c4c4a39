/*
 * Drives the settings and about screens under Robolectric through the app's own menus. The Screens
 * helpers open each screen from the intent its caller started, rather than building it directly.
 * Saved settings are checked in two places: in the persistence store's config values, and in the
 * default start date that a later search screen derives from the stored bill start day.
 */
package com.rm;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.rm.constants.CallType;
import com.rm.persistence.AppPersistenceManager;
import com.rm.ui.beans.SearchBean;
import com.rm.util.DateUtil;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Phone.install();
	}

	/**
	 * Reaches settings the way a user does: the summary's settings menu item starts an intent, and
	 * Screens.next hands that intent to the settings screen so it opens with whatever extras the
	 * summary set.
	 */
	private SettingsActivity openSettings() {
		CalldurationSummaryActivity summary = Screens.open(CalldurationSummaryActivity.class, null);
		Screens.menu(summary, R.id.menuSettings);
		return Screens.open(SettingsActivity.class, Screens.next(summary));
	}

	private static void type(SettingsActivity settings, int id, String text) {
		((EditText) settings.findViewById(id)).setText(text);
	}

	@Test
	public void saveStoresTheSettingsAndTheStartDaySetsTheSearchsDefaultRange() {
		SettingsActivity settings = openSettings();
		type(settings, R.id.txtPulseUnit, "30");
		type(settings, R.id.txtBillStartDate, "15");
		Screens.menu(settings, R.id.menuSave);

		assertTrue(settings.isFinishing());
		AppPersistenceManager store = AppPersistenceManager.getInstance(app);
		assertEquals("30", store.getAppConfigValue("bill_pulse"));
		// The rate field was never typed into, yet saving stores it as "0" rather than leaving it
		// absent.
		assertEquals("0", store.getAppConfigValue("bill_pulse_rate"));
		assertEquals("15", store.getAppConfigValue("bill_start_date"));
		// A freshly opened settings screen reads the stored day back into its field.
		assertEquals("15", ((TextView) openSettings().findViewById(R.id.txtBillStartDate)).getText().toString());

		CallHistorySearchActivity search = Screens.open(CallHistorySearchActivity.class,
				new Intent().putExtra("CALL_TYPE", CallType.OUTGOING.getValue()));
		Screens.menu(search, R.id.menuSearchCS);
		SearchBean bean = Screens.next(search).getParcelableExtra("SEARCH_BEAN_PARAM");
		// The expected start is day 15 of the previous month at midnight. Run on any day of April,
		// this gives 03/15 of that year at 00:00:00; in January it rolls back to December 15 of
		// the year before.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, -1);
		from.set(Calendar.DAY_OF_MONTH, 15);
		assertEquals(DateUtil.getFormattedDateStr(from.getTimeInMillis(), "MM/dd/yyyy") + " 00:00:00",
				DateUtil.getFormattedDateStr(bean.getFromDate(), "MM/dd/yyyy HH:mm:ss"));
	}

	@Test
	public void upClosesWithoutSaving() {
		SettingsActivity settings = openSettings();
		type(settings, R.id.txtBillStartDate, "15");
		Screens.menu(settings, android.R.id.home);

		assertTrue(settings.isFinishing());
		// Up finishes the screen, but the typed day was never written, so the key is still unset.
		assertNull(AppPersistenceManager.getInstance(app).getAppConfigValue("bill_start_date"));
	}

	@Test
	public void aboutShowsTheAppsNameAndStoredVersion() {
		HomeScreenActivity home = Screens.importCallLog();
		Screens.menu(home, R.id.menuAbout);
		AboutAppActivity about = Screens.open(AboutAppActivity.class, Screens.next(home));

		assertEquals("Call Duration 1.0", ((TextView) about.findViewById(R.id.txtAboutApp)).getText().toString());
	}
}

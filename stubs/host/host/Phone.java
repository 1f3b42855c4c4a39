/*
 * Plays the phone that hosts the app under Robolectric: it registers the call-log and contacts
 * provider stand-ins, fills them, hands the app's bound services their binders (Robolectric binds
 * no service by itself) and runs AsyncTasks in line, so that a screen's work is done once the main
 * looper is idle.
 */
package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.rm.AppContext;
import com.rm.background.CallLogUpdateService;
import com.rm.data.services.CallLogDeleteService;
import com.rm.data.services.CallLogExportService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {

	private Phone() {
	}

	public static void install() {
		// Each test is a new app process: the app's static state starts as it was loaded.
		AppContext.getCallSummaryMap().clear();
		AppContext.getPhoneNoContactMap().clear();
		AppContext.getActivitiesPushed().clear();
		AppContext.isReloadSummaryNeeded = false;
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		bindable(CallLogUpdateService.class);
		bindable(CallLogExportService.class);
		bindable(CallLogDeleteService.class);
	}

	private static void bindable(Class<? extends Service> serviceClass) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName(app, serviceClass);
		Service service = Robolectric.setupService(serviceClass);
		Intent intent = new Intent(app, serviceClass);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
	}

	/** Adds a call; type is a CallLog.Calls type (1 incoming, 2 outgoing, 3 missed). */
	public static void addCall(String number, long date, int type, int duration) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DURATION, duration);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	/** Adds a contact's phone row and returns its _ID. */
	public static long addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values).getLastPathSegment());
	}

	/** Calls from a CSV with the header number,minutes_ago,type,duration. */
	public static void loadCalls(String csvPath) throws IOException {
		for (String[] row : rows(csvPath)) {
			addCall(row[0], System.currentTimeMillis() - Long.parseLong(row[1]) * 60000L, Integer.parseInt(row[2]),
					Integer.parseInt(row[3]));
		}
	}

	/** Contacts from a CSV with the header name,number. */
	public static void loadContacts(String csvPath) throws IOException {
		for (String[] row : rows(csvPath)) {
			addContact(row[0], row[1]);
		}
	}

	private static List<String[]> rows(String csvPath) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(csvPath));
		return lines.subList(1, lines.size()).stream().filter(l -> !l.isBlank()).map(l -> l.split(",")).toList();
	}

	/** Runs what the main looper has queued, including what that work queues in turn. */
	public static void settle() {
		ShadowLooper.idleMainLooper();
	}
}

/*
 * Exports the stored calls to a CSV file, imports edited or broken files back, and checks the
 * store and the summary after each step. Every screen is opened the way the summary's manage-data
 * list opens it: position 0 for export, 1 for import. Its folder or file is picked by feeding the
 * file chooser's result back. setUp seeds an outgoing call of 125 s, an incoming one of 300 s and
 * a missed one, then builds the summary and creates the exports folder.
 */
package com.rm.data;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.widget.ListView;
import android.widget.TextView;

import com.rm.CalldurationSummaryActivity;
import com.rm.R;
import com.rm.constants.CallType;
import com.rm.entity.CallDurationVO;
import com.rm.filechooser.FileChooserActivity;
import com.rm.persistence.AppPersistenceManager;
import com.rm.util.DateUtil;
import com.rm.vo.GenericDisplayBean;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallLogExportImportTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Whole seconds only: 1,234,567 becomes 1,234,000. This lets a date written to the file and
	 * read back equal the seeded one exactly, as the import test requires.
	 */
	private final long now = System.currentTimeMillis() / 1000 * 1000;
	private CalldurationSummaryActivity summary;
	private File folder;

	@Before
	public void setUp() {
		Phone.install();
		Phone.addCall("+15550101000", now - 60000, CallLog.Calls.OUTGOING_TYPE, 125);
		Phone.addCall("+15550102000", now - 50000, CallLog.Calls.INCOMING_TYPE, 300);
		Phone.addCall("+15550103000", now - 40000, CallLog.Calls.MISSED_TYPE, 0);
		summary = Robolectric.buildActivity(CalldurationSummaryActivity.class).setup().get();
		Phone.settle();
		folder = new File(Environment.getExternalStorageDirectory(), "exports");
		folder.mkdirs();
	}

	/** Opens the summary's manage-data option as the chooser does, and picks path with the file chooser. */
	private <T extends android.app.Activity> T open(Class<T> screen, int option, String path) {
		shadowOf(summary).clickMenuItem(R.id.menuManageDataSA);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, option, option);
		Intent started = shadowOf(summary).getNextStartedActivity();
		T activity = Robolectric.buildActivity(screen, started).setup().get();
		// The export and import screens use different browse buttons.
		activity.findViewById(screen == CallLogExportActivity.class ? R.id.btnBrowse : R.id.btnBrowseIL).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(FileChooserActivity.class.getName(), chooser.getComponent().getClassName());
		// Hands back the chosen path under the key the chooser replies with, as if the user had
		// picked it.
		shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK,
				new Intent().putExtra("FILE_CHOOSER_RESPONSE_PATH", path));
		return activity;
	}

	private File export() {
		CallLogExportActivity export = open(CallLogExportActivity.class, 0, folder.getPath());
		assertEquals(folder.getPath(), ((TextView) export.findViewById(R.id.txtDirPath)).getText().toString());
		shadowOf(export).clickMenuItem(R.id.menuExportLog);
		Phone.settle();
		// The file is named after today's date: call-logs-, then month, day and two-digit year,
		// then .csv.
		File file = new File(folder, "call-logs-" + DateUtil.getFormattedDateStr(System.currentTimeMillis(), "MMddyy") + ".csv");
		assertTrue(file.exists());

		// After writing, a prompt offers to share the file; Yes starts a chooser whose wrapped
		// intent sends the file's URI.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.settle();
		Intent share = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
		return file;
	}

	private CallLogImportActivity importFile(File file) {
		CallLogImportActivity activity = open(CallLogImportActivity.class, 1, file.getPath());
		shadowOf(activity).clickMenuItem(R.id.menuImportLog);
		Phone.settle();
		return activity;
	}

	private String outgoingRow() {
		ListView list = (ListView) summary.findViewById(R.id.listViewSummary);
		return ((GenericDisplayBean) list.getAdapter().getItem(0)).getAdditionalInfo();
	}

	@Test
	public void exportWritesEveryStoredCallAndOffersToShareTheFile() throws Exception {
		List<String> lines = Files.readAllLines(export().toPath());

		// There is a header plus one line per seeded call. Rows run newest first, so the missed
		// call from 40 s ago comes first, and every field is quoted.
		assertEquals(4, lines.size());
		assertEquals("\"Phone Number\",\"Call Type\",\"Call Date\",\"Duration\"", lines.get(0));
		assertEquals("\"+15550103000\",\"MISSED\",\"" + DateUtil.getFormattedDateStr(now - 40000) + "\",\"0\"", lines.get(1));
	}

	@Test
	public void importReplacesTheStoredCallsWithTheFilesAndTheSummaryReloads() throws Exception {
		File file = export();
		List<String> lines = Files.readAllLines(file.toPath());
		// Keeps the header and the last row, which is the oldest outgoing call, with its 125
		// seconds changed to 95.
		Files.write(file.toPath(), Arrays.asList(lines.get(0), lines.get(3).replace("125", "95")));

		CallLogImportActivity activity = importFile(file);
		// Dismissing the result dialog finishes the import screen.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Phone.settle();
		assertTrue(activity.isFinishing());

		List<CallDurationVO> calls = AppPersistenceManager.getInstance(app).fetchAllCallLogs();
		assertEquals(1, calls.size());
		assertEquals(95, calls.get(0).getCallDuration());
		assertEquals(now - 60000, calls.get(0).getLastCallDate());
		assertEquals(0, AppPersistenceManager.getInstance(app).getCallLog(CallType.INCOMING).size());
		// Even a cancelled result makes the summary reload: 95 seconds shows as 1 minute 35
		// seconds.
		shadowOf(summary).receiveResult(activity.getIntent(), android.app.Activity.RESULT_CANCELED, null);
		assertEquals("Total calls: 1\n0 days, 0hours, 1minutes, 35 seconds", outgoingRow());
	}

	@Test
	public void aFileWithABadRowShowsTheParseErrorAndKeepsTheStoredCalls() throws Exception {
		// a bad date, and a call type that is none of the app's
		String[] badRows = { "+15550104000,OUTGOING,yesterday,5", "+15550104000,FORWARDED,\"" + DateUtil.getFormattedDateStr(now) + "\",5" };
		for (String row : badRows) {
			// Cleared each round so that the error dialog read below comes from this import.
			ShadowAlertDialog.reset();
			File bad = new File(folder, "bad.csv");
			// The header and row are unquoted here, unlike the exported form.
			Files.write(bad.toPath(), Arrays.asList("Phone Number,Call Type,Call Date,Duration", row));

			importFile(bad);

			assertEquals(app.getString(R.string.err_parse_file_import),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// The failed import leaves all three seeded calls in place.
			assertEquals(3, AppPersistenceManager.getInstance(app).fetchAllCallLogs().size());
		}
	}
}

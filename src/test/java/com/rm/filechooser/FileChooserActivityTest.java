/*
 * Drives the file chooser through its list, menu and back key, once in file mode with a csv filter
 * and once in folder mode. The list's items carry display names, and open clicks the item whose
 * name matches. The chosen path comes back in the result intent under FILE_CHOOSER_RESPONSE_PATH,
 * and the window title tracks the folder being shown.
 */
package com.rm.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.rm.AppContext;
import com.rm.R;
import com.rm.vo.FileVO;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {

	private static List<String> names(FileChooserActivity chooser) {
		ListView list = (ListView) chooser.findViewById(R.id.listViewFChooser);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((FileVO) list.getItemAtPosition(i)).getDisplayName());
		}
		return names;
	}

	private static void open(FileChooserActivity chooser, String name) {
		ListView list = (ListView) chooser.findViewById(R.id.listViewFChooser);
		// The position is looked up in the list as it stands now, so the name must be currently
		// listed.
		list.performItemClick(null, names(chooser).indexOf(name), 0);
	}

	@Test
	public void browsesFoldersAndCsvFilesClimbsNoHigherThanTheStartAndSelects() throws Exception {
		AppContext.init(RuntimeEnvironment.getApplication());
		File top = Environment.getExternalStorageDirectory();
		new File(top, "logs/old").mkdirs();
		new File(top, "logs/calls.csv").createNewFile();
		new File(top, "logs/notes.txt").createNewFile();
		Intent intent = new Intent().putExtra("FILE_CHOOSER_PATH", top.getPath()).putExtra("FILE_CHOOSER_FOLDER", "FILE_CHOOSER_FILE")
				.putExtra("FILE_CHOOSER_FILTERS", new ArrayList<String>(Arrays.asList("csv")));
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
		Phone.settle();

		open(chooser, "logs");
		// The csv filter leaves out notes.txt, and the folder is listed before the file.
		assertEquals(Arrays.asList("old", "calls.csv"), names(chooser));
		open(chooser, "old");
		assertEquals(new File(top, "logs/old").getPath(), chooser.getTitle().toString());
		shadowOf(chooser).clickMenuItem(R.id.menuUpFC);
		assertEquals(new File(top, "logs").getPath(), chooser.getTitle().toString());
		// Whatever the two back presses do, a following Up leaves the title at the starting
		// folder, never above it.
		chooser.onBackPressed();
		chooser.onBackPressed();
		shadowOf(chooser).clickMenuItem(R.id.menuUpFC);
		assertEquals(top.getPath(), chooser.getTitle().toString());

		open(chooser, "logs");
		// Clicking a matching file ends the chooser with RESULT_OK and the file's full path.
		open(chooser, "calls.csv");
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(new File(top, "logs/calls.csv").getPath(),
				shadowOf(chooser).getResultIntent().getStringExtra("FILE_CHOOSER_RESPONSE_PATH"));
	}

	@Test
	public void folderModeListsFoldersOnlyAndSelectReturnsTheCurrentFolder() throws Exception {
		AppContext.init(RuntimeEnvironment.getApplication());
		File top = Environment.getExternalStorageDirectory();
		new File(top, "logs/old").mkdirs();
		new File(top, "logs/calls.csv").createNewFile();
		Intent intent = new Intent().putExtra("FILE_CHOOSER_PATH", new File(top, "logs").getPath())
				.putExtra("FILE_CHOOSER_FOLDER", "FILE_CHOOSER_FOLDER");
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();

		// In folder mode calls.csv is not listed, only the subfolder.
		assertEquals(Arrays.asList("old"), names(chooser));
		// Select returns the folder being shown, here the starting logs folder.
		shadowOf(chooser).clickMenuItem(R.id.menuSelectFC);
		assertEquals(new File(top, "logs").getPath(),
				shadowOf(chooser).getResultIntent().getStringExtra("FILE_CHOOSER_RESPONSE_PATH"));
	}
}

/*
 * The start: plays the phone (Phone), puts the calls and contacts of stubs/calls.csv and
 * stubs/contacts.csv on it (-Dstub.calls / -Dstub.contacts name others), launches the activity
 * that the manifest names MAIN/LAUNCHER, lets its call-log import finish and prints what the
 * screen then shows. Run: mvn -q test -Dtest=StartApp
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone.install();
		Phone.loadCalls(System.getProperty("stub.calls", "stubs/calls.csv"));
		Phone.loadContacts(System.getProperty("stub.contacts", "stubs/contacts.csv"));

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.rm");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		Phone.settle();

		System.out.println("== " + activity.getTitle() + " ==");
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog --");
			print(dialog.getWindow().getDecorView());
		}
	}

	/** Prints the visible texts of a view tree, a list's rows one line each. */
	public static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				List<String> texts = new ArrayList<String>();
				collect(adapter.getView(i, null, (ViewGroup) view), texts);
				System.out.println("  * " + String.join(" | ", texts));
			}
		} else if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				System.out.println(text);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& !((TextView) view).getText().toString().trim().isEmpty()) {
			texts.add(((TextView) view).getText().toString().trim().replace('\n', ' '));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

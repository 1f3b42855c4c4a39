package com.rm;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import host.Phone;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import static org.robolectric.Shadows.shadowOf;

/** Opens the app's screens as the screens themselves hand on to each other. */
final class Screens {

	private Screens() {
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Phone.settle();
		return activity;
	}

	/** Starts the launcher, which imports the phone's call log. */
	static HomeScreenActivity importCallLog() {
		return open(HomeScreenActivity.class, null);
	}

	/** Starts the launcher and opens the call history search from its list. */
	static CallHistorySearchActivity searchFromHome() {
		HomeScreenActivity home = importCallLog();
		((ListView) home.findViewById(R.id.listViewHS)).performItemClick(null, 1, 1);
		return open(CallHistorySearchActivity.class, next(home));
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static void menu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		Phone.settle();
	}

	/** Picks context-menu item itemId on the row at position, as a long press does. */
	static void contextItem(Activity activity, int itemId, final int position) {
		activity.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
		Phone.settle();
	}
}

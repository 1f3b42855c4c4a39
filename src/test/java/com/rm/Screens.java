package com.rm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CallLog;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import host.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

	/** Logs an outgoing call on the phone while the next call-log import runs, as it sends its first progress. */
	static void callDuringTheNextImport(final String number, final int duration) {
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			private boolean logged;

			@Override
			public void onReceive(Context context, Intent intent) {
				if (logged) {
					return;
				}
				logged = true;
				// the call is logged in a later millisecond than the import's query
				long received = System.currentTimeMillis();
				while (System.currentTimeMillis() == received) {
					Thread.yield();
				}
				Phone.addCall(number, System.currentTimeMillis(), CallLog.Calls.OUTGOING_TYPE, duration);
			}
		}, new IntentFilter("UPDATE_INTENT"));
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

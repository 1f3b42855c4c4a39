/*
 * Creates an AdView using the activity's application context, not the activity.
 */
package com.rm.util;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

public class AdUtils {

	public static AdView createAdView(Activity activity) {
		return new AdView(activity.getApplicationContext());

	}

}

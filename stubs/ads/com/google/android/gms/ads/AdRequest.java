/*
 * Stand-in for the Google Mobile Ads ad request (an ad service, not rebuilt here). It carries
 * nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

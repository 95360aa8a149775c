// Stand-in for the Google Mobile Ads SDK, which is not on Maven Central: no ad network here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	/**
	 * Off by default: every ad load then fails with "no fill". Only a test's own call turns it on,
	 * so that loads succeed and shown ads pay out.
	 */
	public static boolean fillForTest = false;

	private static RequestConfiguration requestConfiguration = new RequestConfiguration();

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// Calls back at once with an empty status; the real SDK reports adapter states after
		// starting up.
		listener.onInitializationComplete(new InitializationStatus() {
		});
	}

	public static RequestConfiguration getRequestConfiguration() {
		return requestConfiguration;
	}

	public static void setRequestConfiguration(RequestConfiguration configuration) {
		requestConfiguration = configuration;
	}

	/** The error every load answers while fillForTest is off. */
	public static LoadAdError noFill() {
		return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
	}
}

// Stand-in for the Google Mobile Ads SDK, which is not on Maven Central: no ad network here.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
	private FullScreenContentCallback callback;

	/** Fails with "no fill" unless a test has turned MobileAds.fillForTest on. */
	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
		if (MobileAds.fillForTest)
			loadCallback.onAdLoaded(new InterstitialAd());
		else
			loadCallback.onAdFailedToLoad(MobileAds.noFill());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	/** Shows the ad, then closes it. */
	public void show(Activity activity) {
		// Fires both at once; the real ad calls dismissed only when the user closes it.
		callback.onAdShowedFullScreenContent();
		callback.onAdDismissedFullScreenContent();
	}
}

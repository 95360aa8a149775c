// Stand-in for the Google Mobile Ads SDK, which is not on Maven Central: no ad network here.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	private FullScreenContentCallback callback;

	/** Fails with "no fill" unless a test has turned MobileAds.fillForTest on. */
	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
		if (MobileAds.fillForTest)
			loadCallback.onAdLoaded(new RewardedAd());
		else
			loadCallback.onAdFailedToLoad(MobileAds.noFill());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	/** Shows the ad, pays its reward, then closes it. */
	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		callback.onAdShowedFullScreenContent();
		// Always pays this fixed item; the real ad pays its configured reward only if the user
		// watches long enough.
		listener.onUserEarnedReward(new RewardItem(1, "reward"));
		callback.onAdDismissedFullScreenContent();
	}
}

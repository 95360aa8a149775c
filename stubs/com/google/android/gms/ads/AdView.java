// Stand-in for the Google Mobile Ads SDK, which is not on Maven Central: no ad network here.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that never fills, so it stays empty. */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Empty here; the real method requests an ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}

// Stand-in for Unity Ads' MetaData: an ad service, not rebuilt here. Nothing is sent anywhere.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
	public MetaData(Context context) {
	}

	public void set(String key, Object value) {
	}

	/**
	 * Discards everything; Unity Ads' commit applies the set values.
	 */
	public void commit() {
	}
}

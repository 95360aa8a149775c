// Stand-in for the Google Mobile Ads SDK, which is not on Maven Central: no ad network here.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

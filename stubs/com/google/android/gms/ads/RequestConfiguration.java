// Stand-in for the Google Mobile Ads SDK, which is not on Maven Central: no ad network here.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
	public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;
	public static final String MAX_AD_CONTENT_RATING_G = "G";

	public Builder toBuilder() {
		return new Builder();
	}

	public static class Builder {
		/**
		 * Setters drop their values here; the real builder keeps them in what build returns.
		 */
		public Builder setTagForChildDirectedTreatment(int tag) {
			return this;
		}

		public Builder setTagForUnderAgeOfConsent(int tag) {
			return this;
		}

		public Builder setMaxAdContentRating(String rating) {
			return this;
		}

		public Builder setTestDeviceIds(List<String> ids) {
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration();
		}
	}
}

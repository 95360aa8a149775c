// Stand-in for the Google Mobile Ads SDK, which is not on Maven Central: no ad network here.
package com.google.android.gms.ads.initialization;

/**
 * Empty here; the real interface offers getAdapterStatusMap.
 */
public interface InitializationStatus {
}

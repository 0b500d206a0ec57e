// Stand-in for Google Mobile Ads' native ad (com.google.android.gms.ads.formats.UnifiedNativeAd): never loaded.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    /** Native ad loaded callback. */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}

// Stand-in for Facebook Audience Network's NativeAdsManager (com.facebook.ads.NativeAdsManager): loads no ad.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** No ad is served here: reports an error. */
    public void loadAds() {
        if (listener != null) {
            listener.onAdError(new AdError());
        }
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}

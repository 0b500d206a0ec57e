// Stand-in for Google Mobile Ads' native ad (com.google.android.gms.ads.formats.UnifiedNativeAd, minified): never loaded.
package com.google.android.gms.ads.formats;

public abstract class j {

    /** Native ad loaded callback. */
    public interface a_2 {
        void b(j ad);
    }
}

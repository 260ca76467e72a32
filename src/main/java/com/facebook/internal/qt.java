package com.facebook.internal;

import net.pubnative.lite.sdk.models.NativeAd;

/**
 * A PubNative native ad as FullPubNativeActivity shows it.
 */
public class qt {
    private final NativeAd ad;

    public qt(NativeAd ad) {
        this.ad = ad;
    }

    public NativeAd a() {
        return ad;
    }

    /**
     * Stops the ad's tracking.
     */
    public void au() {
        ad.stopTracking();
    }
}

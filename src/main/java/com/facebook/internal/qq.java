package com.facebook.internal;

import com.mopub.nativeads.NativeAd;

/**
 * A MoPub native ad as FullMopubActivity shows it, with aK the countdown seconds before the close
 * icon.
 */
public class qq {
    public int aK;
    private final NativeAd ad;

    public qq(NativeAd ad, int aK) {
        this.ad = ad;
        this.aK = aK;
    }

    public NativeAd a() {
        return ad;
    }

    /**
     * Releases the ad.
     */
    public void au() {
        ad.destroy();
    }
}

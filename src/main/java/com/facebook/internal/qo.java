package com.facebook.internal;

import com.facebook.ads.NativeAd;

/**
 * An Audience Network ad as FullFacebookActivity shows it: ac is the style code that picks the
 * layout, aK the countdown seconds before the close icon, aL the click mode, and R whether taps
 * are locked for am.c seconds at first.
 */
public class qo {
    public String ac;
    public int aK;
    public int aL;
    public boolean R;
    private final NativeAd ad;

    public qo(NativeAd ad, String ac, int aK, int aL, boolean R) {
        this.ad = ad;
        this.ac = ac;
        this.aK = aK;
        this.aL = aL;
        this.R = R;
    }

    public NativeAd b() {
        return ad;
    }
}

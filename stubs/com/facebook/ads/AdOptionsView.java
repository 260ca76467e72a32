/*
 * Stand-in for Audience Network's AdOptionsView (com.facebook.ads). The real SDK loads its code
 * from a dex at run time, which cannot run here. A plain view for the ad's options, placed by the
 * caller.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}

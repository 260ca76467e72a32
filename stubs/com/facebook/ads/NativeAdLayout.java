/*
 * Stand-in for Audience Network's NativeAdLayout (com.facebook.ads). The real SDK loads its code
 * from a dex at run time, which cannot run here. A plain container that layouts can hold.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

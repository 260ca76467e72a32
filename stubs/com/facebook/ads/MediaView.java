/*
 * Stand-in for Audience Network's MediaView (com.facebook.ads). The real SDK loads its code from a
 * dex at run time, which cannot run here. A plain container that layouts and code can hold.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

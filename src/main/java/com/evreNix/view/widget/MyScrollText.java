package com.evreNix.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text scrolls. A TextView runs its marquee only while focused, so once
 * startMarquee() is called this view reports itself focused.
 */
public class MyScrollText extends TextView {
    private boolean marquee;

    public MyScrollText(Context context) {
        super(context);
    }

    public MyScrollText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startMarquee() {
        marquee = true;
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // a new layout restarts the marquee, now that the view counts as focused
        requestLayout();
        invalidate();
    }

    @Override
    public boolean isFocused() {
        return marquee || super.isFocused();
    }
}

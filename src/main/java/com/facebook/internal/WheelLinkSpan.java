package com.facebook.internal;

import android.view.View;
import android.text.style.ClickableSpan;

import com.evreNix.view.widget.wheeelview.ChildMessageActivity;

/**
 * The link over the #...# part of the age dialog's text: a tap opens the wheels.
 */
public class WheelLinkSpan extends ClickableSpan {
    private final ChildMessageActivity activity;

    public WheelLinkSpan(ChildMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        ChildMessageActivity.openWheelLayout(activity);
    }
}

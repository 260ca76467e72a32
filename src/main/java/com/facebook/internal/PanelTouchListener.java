package com.facebook.internal;

import android.view.MotionEvent;
import android.view.View;

import com.evreNix.view.widget.wheeelview.ChildMessageActivity;

/**
 * Touch listener of the age dialog's panel: while the wheels are open, touches that reach the
 * panel itself are consumed.
 */
public class PanelTouchListener implements View.OnTouchListener {
    private final ChildMessageActivity activity;

    public PanelTouchListener(ChildMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return ChildMessageActivity.getWheelLayout(activity).getVisibility() == View.VISIBLE;
    }
}

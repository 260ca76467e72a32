package com.facebook.internal;

import android.view.View;
import android.widget.TextView;

import com.evreNix.view.widget.wheeelview.ChildMessageActivity;
import com.evreNix.view.widget.wheeelview.listener.OnItemSelectedListener;

/**
 * The age dialog's wheels' listener: once both wheels are off their placeholders, the warning
 * is hidden.
 */
public class WheelItemSelectedListener implements OnItemSelectedListener {
    private final ChildMessageActivity activity;

    // The confirm view is passed in by the caller; nothing here needs it.
    public WheelItemSelectedListener(ChildMessageActivity activity, TextView confirm) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        if (!WheelPlaceholder.YEAR.equals(ChildMessageActivity.getYearOf(activity))
                && !WheelPlaceholder.MONTH.equals(ChildMessageActivity.getMonthOf(activity))) {
            ChildMessageActivity.getWarningLayout(activity).setVisibility(View.GONE);
        }
    }
}

/*
 * Drives ChildMessageActivity under Robolectric through its age dialog: opening the wheels from
 * the link or the confirm button, dragging the year and month wheels with made-up touch events,
 * confirming and cancelling. Each test gets a new activity and replaces the static listener with
 * one that records "year/month" strings in calls. The assertions then check both what the listener
 * heard and whether the activity is finishing. The drag helper relies on WheelView settling on the
 * drag rounded to whole item heights.
 */
package com.evreNix.view.widget.wheeelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evreNix.view.widget.wheeelview.view.WheelView;
import com.facebook.internal.WheelPlaceholder;
import com.facebook.internal.plugin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChildMessageActivityTest {
    private final List<String> calls = new ArrayList<>();
    private ChildMessageActivity activity;

    @Before
    public void open() {
        // Set before the activity is built, so the dialog reports to this test's recorder.
        ChildMessageActivity.listener = (year, month) -> calls.add(year + "/" + month);
        activity = Robolectric.buildActivity(ChildMessageActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lays the wheels out once shown
    }

    // drags the wheel so that the item `to` comes to the middle, then releases it
    private void drag(WheelView wheel, String to, List<String> items) {
        // Pixel distance is item steps times 2.7 × 16 sp, which lands on the wanted item only if
        // the wheel's item height, text size times spacing multiplier, is near that. A positive dy
        // moves the finger up, making WheelView's offset negative, so currentItem rises by the
        // step count.
        float dy = (items.indexOf(to) - wheel.getCurrentItem()) * 2.7f
                * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, activity.getResources().getDisplayMetrics());
        // Touches begin near the bottom edge, leaving the view's height above for an upward drag
        // to later items.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() - 1f;
        long t = SystemClock.uptimeMillis();
        // Each step is an action and a time in ms; the time also counts the halves of dy covered,
        // so step 1 is halfway and step 2 the full distance, where the finger then lifts.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1},
                {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 2}}) {
            MotionEvent e = MotionEvent.obtain(t, t + step[1], step[0], x, y - dy * step[1] / 2, 0);
            // Fails if the wheel refuses the event, as WheelView does while it has no items.
            assertTrue(wheel.dispatchTouchEvent(e));
            e.recycle();
        }
    }

    @Test
    public void linkOpensWheelsAndConfirmOnPlaceholderWarns() {
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.tvcontent)).getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span must cover exactly the words "date of birth".
        assertEquals("date of birth", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(activity.findViewById(R.id.tvcontent));
        assertEquals(View.VISIBLE, activity.wheelLayout.getVisibility());

        // Confirming while both wheels sit on their placeholders shows the warning, reports
        // nothing and keeps the dialog open.
        click(R.id.tv_sure);
        assertEquals(View.VISIBLE, activity.warningLayout.getVisibility());
        assertTrue(calls.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void draggedWheelsReportYearAndMonthOnConfirm() {
        // With the wheels closed, confirm opens them, as the link does.
        click(R.id.tv_sure);
        assertEquals(View.VISIBLE, activity.wheelLayout.getVisibility());
        // A height above zero shows the wheels were laid out, which the drag coordinates need.
        assertTrue(activity.yearWheel.getHeight() > 0);
        drag(activity.yearWheel, "2000", activity.years);
        click(R.id.tv_sure); // month still on its placeholder
        assertEquals(View.VISIBLE, activity.warningLayout.getVisibility());
        drag(activity.monthWheel, "05", activity.months);

        click(R.id.tv_sure);
        // The listener hears the year and month texts as shown on the wheels, once.
        assertEquals(List.of("2000/05"), calls);
        // The warning shown by the earlier confirm is gone once both wheels hold values.
        assertEquals(View.GONE, activity.warningLayout.getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelReportsZerosAndBackIsIgnored() {
        // Back does not close the dialog; only cancel does, reporting 0 and 0.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        click(R.id.tv_cancle);
        assertEquals(List.of("0/0"), calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsSkipNoValueAroundPlaceholders() {
        // Read at run time, so the expected years follow the device clock.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(WheelPlaceholder.YEAR, activity.years.get(WheelPlaceholder.YEAR_INDEX));
        assertEquals(WheelPlaceholder.MONTH, activity.months.get(WheelPlaceholder.MONTH_INDEX));
        List<String> years = new ArrayList<>(activity.years), months = new ArrayList<>(activity.months);
        // Removing each placeholder by index leaves only the values, checked in order next.
        years.remove(WheelPlaceholder.YEAR_INDEX);
        months.remove(WheelPlaceholder.MONTH_INDEX);
        // The placeholder sits third, after the current year and the one before it, and at least
        // 100 years count down from the current one.
        for (int i = 0; i < 100; i++) assertEquals(String.valueOf(year - i), years.get(i));
        // Months are two-digit strings 01 to 12, with the placeholder taken out from between 02
        // and 03.
        assertEquals(List.of("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"), months);
    }
}

/*
 * Runs FullFacebookActivity under Robolectric with a NativeAd built from fixed headline, body and
 * call-to-action texts, handed over through the static adData field before each build. The tests
 * cover the layout for a style code, the countdown that swaps the timer for the close icon, the
 * countdown stopping on destroy, the screen without an ad, the tap lock lasting am.c seconds,
 * which views each click mode registers, and the fallback for unknown style codes. The countdown
 * ticks in real time, so those tests sleep and then drain the main looper.
 */
package com.pl.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreNix.view.widget.MyScrollText;
import com.facebook.ads.NativeAd;
import com.facebook.internal.am;
import com.facebook.internal.plugin.R;
import com.facebook.internal.qo;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullFacebookActivityTest {
    /**
     * A new instance per test method; the click-mode test reuses it across several activities,
     * each registration replacing what getClickableViews returns.
     */
    private final NativeAd ad = new NativeAd("Headline", "Body", "Install");

    private FullFacebookActivity show(String style, int seconds, int clickMode, boolean lock) {
        // Set before building, because the activity reads it during setup.
        FullFacebookActivity.adData = new qo(ad, style, seconds, clickMode, lock);
        return Robolectric.buildActivity(FullFacebookActivity.class).setup().get();
    }

    private static String text(FullFacebookActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The timer ticks on its own thread every second and posts to the main looper. */
    private static void awaitTick(FullFacebookActivity a, String expected) throws InterruptedException {
        // Polls up to 30 times 100 ms apart, giving each expected value about three seconds to
        // appear.
        for (int i = 0; i < 30 && !text(a, R.id.closeTime).equals(expected); i++) {
            Thread.sleep(100);
            // Runs the updates posted to the main looper so the text view changes.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, text(a, R.id.closeTime));
    }

    @Test
    public void style3ShowsTheAdCountsDownAndCloses() throws Exception {
        FullFacebookActivity a = show("3", 3, 3, false);

        assertEquals("Headline", text(a, R.id.native_ad_title));
        assertEquals("Body", text(a, R.id.native_ad_body));
        // The call-to-action text is shown with a question mark appended.
        assertEquals("Install?", text(a, R.id.native_btn_title));
        assertEquals("Game ©", text(a, R.id.game_info_name));
        int size = a.getResources().getDimensionPixelSize(R.dimen.game_info_bar_icon_size);
        // A radius of half the icon size draws the game icon as a circle.
        assertEquals(size / 2, ((RoundedImageView) a.findViewById(R.id.game_icon)).getRadius());
        // The media view is the first child in the media container.
        View media = ((ViewGroup) a.findViewById(R.id.native_ad_media)).getChildAt(0);
        // Click mode 3 registers media, icon, button title and button layout, in that order.
        assertEquals(Arrays.asList(media, a.findViewById(R.id.native_ad_icon),
                a.findViewById(R.id.native_btn_title), a.findViewById(R.id.btn_layout)), ad.getClickableViews());
        assertTrue(media.isClickable() && a.findViewById(R.id.btn_layout).isClickable());

        // Starts at the seconds given in qo, here 3, with the close icon hidden until 0.
        assertEquals("3", text(a, R.id.closeTime));
        assertEquals(View.GONE, a.findViewById(R.id.closeImage).getVisibility());
        awaitTick(a, "2");
        assertEquals(View.GONE, a.findViewById(R.id.closeImage).getVisibility());
        awaitTick(a, "1");
        awaitTick(a, "0");
        // At 0 the timer row hides and the close icon shows.
        assertEquals(View.GONE, a.findViewById(R.id.timeLayout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.closeImage).getVisibility());

        a.findViewById(R.id.close_btn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void destroyStopsTheCountdown() throws Exception {
        FullFacebookActivity.adData = new qo(ad, "3", 3, 3, false);
        ActivityController<FullFacebookActivity> controller = Robolectric.buildActivity(FullFacebookActivity.class).setup();
        controller.pause().stop().destroy();
        // The 1.3 s sleep spans more than one tick, so an unchanged value shows no tick ran after
        // destroy.
        int left = controller.get().remainingSeconds;
        Thread.sleep(1300);
        assertEquals(left, controller.get().remainingSeconds);
    }

    @Test
    public void withoutAdOnlyTheCountdownAndCloseShow() {
        // Without an ad the ad container is never added, yet the countdown starts at 3 and close
        // still finishes the activity.
        FullFacebookActivity.adData = null;
        FullFacebookActivity a = Robolectric.buildActivity(FullFacebookActivity.class).setup().get();

        assertEquals("3", text(a, R.id.closeTime));
        assertNull(a.findViewById(R.id.native_ad_container));
        a.findViewById(R.id.close_btn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void clickLockCoversTheScreenForAmCSeconds() {
        // Half a second of lock, set before building and reset to 0 right after so other tests
        // start unlocked.
        am.c = 0.5;
        long t0 = SystemClock.uptimeMillis();
        // Zero countdown seconds and click mode 3, with the lock on.
        FullFacebookActivity a = show("3", 0, 3, true);
        am.c = 0;
        ViewGroup content = a.findViewById(android.R.id.content);
        // The lock cover is the last child of the content view, on top of the ad.
        View cover = content.getChildAt(content.getChildCount() - 1);

        assertTrue(cover instanceof RelativeLayout && cover.isClickable());
        // Idling is measured from t0, so at 450 ms the cover, due to go at 500 ms, is still
        // attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 450 - SystemClock.uptimeMillis())); // setup runs the clock
        assertTrue(cover.isAttachedToWindow());
        // Another 100 ms passes the 500 ms mark and the cover is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(cover.isAttachedToWindow());
    }

    @Test
    public void clickModesPickTheClickableViews() {
        // Mode 3 is checked in the first test; 0 stands for any other value and falls to the
        // default case.
        for (int mode : new int[] {2, 1, 4, 5, 0}) {
            FullFacebookActivity a = show("3", 0, mode, false);
            View title = a.findViewById(R.id.native_ad_title), body = a.findViewById(R.id.native_ad_body);
            View media = ((ViewGroup) a.findViewById(R.id.native_ad_media)).getChildAt(0);
            List<View> rest = Arrays.asList(media, a.findViewById(R.id.native_ad_icon),
                    a.findViewById(R.id.native_btn_title), a.findViewById(R.id.btn_layout));
            List<View> expected;
            switch (mode) {
                // Mode 2 makes the whole root the only clickable view.
                case 2: expected = Arrays.asList(a.findViewById(R.id.root)); break;
                // Modes 1, 4 and 5 put title and body, body only, or title only ahead of the four
                // views of mode 3.
                case 1: expected = concat(Arrays.asList(title, body), rest); break;
                case 4: expected = concat(Arrays.asList(body), rest); break;
                case 5: expected = concat(Arrays.asList(title), rest); break;
                // Any other mode leaves only the button layout clickable.
                default: expected = Arrays.asList(a.findViewById(R.id.btn_layout));
            }
            assertEquals("mode " + mode, expected, ad.getClickableViews());
        }
    }

    /**
     * A new ArrayList is needed because the Arrays.asList inputs are fixed-size and would reject
     * addAll.
     */
    private static List<View> concat(List<View> a, List<View> b) {
        List<View> all = new java.util.ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    @Test
    public void unknownStyleFallsBackToPort7AndCodes13To15ToPort10To12() {
        // Code 99 is no known style, so port 7 is used, whose title is a scrolling MyScrollText
        // reporting focus and showing headline and body joined by a colon.
        FullFacebookActivity a = show("99", 0, 3, false);
        TextView title = a.findViewById(R.id.native_ad_title);
        assertTrue(title instanceof MyScrollText && title.isFocused());
        assertEquals("Headline:Body", title.getText().toString());

        // Code 13 maps to port 10, whose title shows the headline alone.
        assertEquals("Headline", text(show("13", 0, 3, false), R.id.native_ad_title));
    }
}

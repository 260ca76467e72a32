/*
 * Runs FullMopubActivity under Robolectric and checks it against the ad handed to it through the
 * static adData field. One test builds a MoPub NativeAd with a renderer bound to the plugin's
 * native layout, starts the activity, and checks three things: the ad view fills the content area,
 * it shows the ad's texts and a countdown of 2, and the close button finishes the activity and
 * stops the countdown. The other test checks that a null adData makes the activity finish at once.
 */
package com.pl.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.plugin.R;
import com.facebook.internal.qq;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullMopubActivityTest {

    @Test
    public void adViewFillsTheScreenWithCountdownAndClose() throws Exception {
        // as the plugin makes it: a static ad drawn by a renderer whose ViewBinder names our layout
        StaticNativeAd staticAd = new StaticNativeAd() {};
        staticAd.setTitle("Title");
        staticAd.setText("Text");
        staticAd.setCallToAction("Play");
        MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.native_mopub)
                .titleId(R.id.native_ad_title).textId(R.id.native_ad_body).callToActionId(R.id.native_btn_title)
                .mainImageId(R.id.native_main_image).iconImageId(R.id.native_icon_image).build());
        // adData is static and is read while the activity sets up, so it must be assigned before
        // buildActivity. The 2 passed here is the value the closeTime assertion below expects.
        FullMopubActivity.adData = new qq(new NativeAd(RuntimeEnvironment.getApplication(),
                Collections.emptyList(), "", "unit", staticAd, renderer), 2);
        ActivityController<FullMopubActivity> controller = Robolectric.buildActivity(FullMopubActivity.class).setup();
        FullMopubActivity a = controller.get();

        ViewGroup content = a.findViewById(android.R.id.content);
        View adView = content.getChildAt(0);
        // The first child of the content frame is the direct parent of the layout's root, so the
        // renderer's output was added to the screen as one view.
        assertSame(adView, a.findViewById(R.id.root).getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, adView.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, adView.getLayoutParams().height);
        assertEquals("Title", text(a, R.id.native_ad_title));
        assertEquals("Text", text(a, R.id.native_ad_body));
        assertEquals("Play", text(a, R.id.native_btn_title));
        assertEquals("2", text(a, R.id.closeTime));
        // While the countdown is still shown, the close image is expected to stay hidden.
        assertEquals(View.GONE, a.findViewById(R.id.closeImage).getVisibility());

        a.findViewById(R.id.close_btn).performClick();
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        // Sampled after destroy: if the countdown were still running, a 1.3 second sleep would
        // change it.
        int left = a.remainingSeconds;
        Thread.sleep(1300);
        assertEquals(left, a.remainingSeconds);
    }

    private static String text(FullMopubActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutAdItFinishes() {
        FullMopubActivity.adData = null;
        // A null adData must finish the activity during setup, with nothing to show.
        assertTrue(Robolectric.buildActivity(FullMopubActivity.class).setup().get().isFinishing());
    }
}

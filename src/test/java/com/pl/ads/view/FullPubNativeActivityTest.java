/*
 * Runs FullPubNativeActivity under Robolectric with a PubNative NativeAd handed over through the
 * static adData field. It checks the texts, the rating, the choices label and both images the
 * activity shows. Picasso fetches the images from a local HttpServer, so the test polls the main
 * looper until both ImageViews have drawables. It then clicks the ad and expects a native_ad_click
 * analytics log naming the ad. Finally it closes the ad and, after destroy, checks that the click
 * listener is gone and the countdown no longer moves.
 */
package com.pl.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.internal.plugin.R;
import com.facebook.internal.qt;
import com.squareup.picasso.PicassoProvider;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import net.pubnative.lite.sdk.models.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FullPubNativeActivityTest {

    @Test
    public void showsTheAdTracksItAndStopsTrackingOnDestroy() throws Exception {
        // Registers Picasso's content provider, which Picasso uses to obtain its context, before
        // the activity asks it for images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // the images come from a local server: file:// urls need the support library's ExifInterface
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Serves the file under src/main/res at the request path, so /drawable/ad_text.png
            // returns the project's own drawable.
            byte[] png = Files.readAllBytes(Paths.get("src/main/res" + exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        String banner = url + "/drawable/ad_text.png", icon = url + "/mipmap-mdpi/ic_launcher.png";
        FullPubNativeActivity.adData = new qt(new NativeAd("Title", "Desc", "Get", 4, banner, icon, "info"));
        ActivityController<FullPubNativeActivity> controller = Robolectric.buildActivity(FullPubNativeActivity.class).setup();
        FullPubNativeActivity a = controller.get();

        assertEquals("Title", text(a, R.id.ad_title));
        assertEquals("Desc", text(a, R.id.ad_description));
        assertEquals("Get", text(a, R.id.ad_call_to_action));
        assertEquals(4f, ((RatingBar) a.findViewById(R.id.ad_rating)).getRating(), 0);
        // The ad's info text is expected as the first child of the choices layout.
        assertEquals("info", ((TextView) a.choicesLayout.getChildAt(0)).getText().toString());
        ImageView bannerView = a.findViewById(R.id.ad_banner), iconView = a.findViewById(R.id.ad_icon);
        // Runs up to 100 rounds of a 50 ms sleep plus 50 ms of main looper time, about 5 seconds
        // in all. Picasso loads off the main thread and hands results back through the main
        // looper.
        for (int i = 0; i < 100 && (bannerView.getDrawable() == null || iconView.getDrawable() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The server is stopped before the assertion so it is shut down even when the images never
        // arrived.
        server.stop(0);
        assertTrue(bannerView.getDrawable() != null && iconView.getDrawable() != null);

        View container = a.findViewById(R.id.ad_container);
        container.performClick();
        assertTrue(ShadowLog.getLogsForTag("AnalyticsControl").stream()
                .anyMatch(log -> log.msg.startsWith("native_ad_click") && log.msg.contains("Title")));

        a.findViewById(R.id.close_btn).performClick();
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        // Destroy is expected to remove the container's click listener.
        assertFalse(container.hasOnClickListeners());
        int left = a.remainingSeconds;
        Thread.sleep(1300);
        assertEquals(left, a.remainingSeconds);
    }

    private static String text(FullPubNativeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

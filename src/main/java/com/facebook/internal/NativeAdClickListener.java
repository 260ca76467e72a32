package com.facebook.internal;

import android.app.Activity;
import android.view.View;

import com.plugin.analytics.AnalyticsControl;

import net.pubnative.lite.sdk.models.NativeAd;

import org.json.JSONObject;

/**
 * Listens to a PubNative ad shown by an activity: each click is sent to analytics as
 * "native_ad_click" with the network, the ad's title and the screen.
 */
public class NativeAdClickListener implements NativeAd.Listener {
    private final Activity activity;

    public NativeAdClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClick(NativeAd ad, View view) {
        JSONObject json = new JSONObject();
        try {
            json.put("network", "pubnative");
            json.put("title", ad.getTitle());
            json.put("screen", activity.getClass().getSimpleName());
        } catch (Exception e) {
        }
        AnalyticsControl.sendEvent("native_ad_click", json.toString());
    }
}

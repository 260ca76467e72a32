/*
 * Stand-in for PubNative HyBid's NativeAd (net.pubnative.lite.sdk.models), which is not served.
 * The ad's data come from whoever creates it, as they would from the ad network. startTracking
 * reports clicks on the tracked view to the listener until stopTracking.
 */
package net.pubnative.lite.sdk.models;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Each getter returns the constructor's value unchanged, and getContentInfo builds a new plain
 * TextView on every call. Only one view is tracked at a time, since startTracking first clears the
 * click listener of the previously tracked view.
 */
public class NativeAd {

    public interface Listener {
        void onAdClick(NativeAd ad, View view);
    }

    private final String title;
    private final String description;
    private final String callToActionText;
    private final int rating;
    private final String bannerUrl;
    private final String iconUrl;
    private final String contentInfoText;
    private View trackedView;

    public NativeAd(String title, String description, String callToActionText, int rating,
                    String bannerUrl, String iconUrl, String contentInfoText) {
        this.title = title;
        this.description = description;
        this.callToActionText = callToActionText;
        this.rating = rating;
        this.bannerUrl = bannerUrl;
        this.iconUrl = iconUrl;
        this.contentInfoText = contentInfoText;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public View getContentInfo(Context context) {
        TextView view = new TextView(context);
        view.setText(contentInfoText);
        return view;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public int getRating() {
        return rating;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void startTracking(View view, Listener listener) {
        stopTracking();
        trackedView = view;
        view.setOnClickListener(v -> listener.onAdClick(this, v));
    }

    public void stopTracking() {
        if (trackedView != null) {
            trackedView.setOnClickListener(null);
            trackedView = null;
        }
    }
}

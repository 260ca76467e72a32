/*
 * Stand-in for Audience Network's NativeAd (com.facebook.ads). The real SDK loads its code from a
 * dex at run time, which cannot run here. The ad's texts come from whoever creates it, as they
 * would from the ad network; registerViewForInteraction makes the given views clickable and keeps
 * them.
 */
package com.facebook.ads;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private List<View> clickableViews = new ArrayList<>();

    public NativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getAdHeadline() {
        return headline;
    }

    public String getAdBodyText() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setClickable(true);
        }
        this.clickableViews = new ArrayList<>(clickableViews);
    }

    public List<View> getClickableViews() {
        return clickableViews;
    }
}

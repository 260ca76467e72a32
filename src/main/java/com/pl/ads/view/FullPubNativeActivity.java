/*
 * Shows a full-screen native ad in a fixed layout, filling title, description, call to action,
 * rating, banner and icon from the NativeAd. The banner and icon are downloaded through Picasso.
 * onCreate finishes at once when the static adData is null. Otherwise it binds the views, starts a
 * close countdown when the layout has one, hands the container to startTracking with a
 * NativeAdClickListener, and plays an opening animation. onDestroy stops the timer and calls
 * adData.au(). Back presses are swallowed, and immersive mode is reapplied on focus and after the
 * animation.
 */
package com.pl.ads.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.internal.NativeAdClickListener;
import com.facebook.internal.plugin.R;
import com.facebook.internal.qt;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import net.pubnative.lite.sdk.models.NativeAd;

public class FullPubNativeActivity extends Activity {

    public FrameLayout countdownLayout;
    public ImageView closeImage;
    public TextView closeTimeText;
    public int remainingSeconds = 3;
    private Timer timer;

    /**
     * Shared ad data that onCreate reads, so it is assigned through the static setters before
     * launch.
     */
    public static qt adData;

    /**
     * Views of the native_pubnative layout found in onCreate; the binding code uses them without
     * null checks.
     */
    public ViewGroup adContainer;
    public ImageView iconImage;
    public ImageView bannerImage;
    public TextView titleText;
    public TextView descriptionText;
    public FrameLayout choicesLayout;
    public Button ctaButton;
    public RatingBar ratingBar;

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        hideSystemUi();

        // Every API level except 26 locks the screen to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // With no ad data the activity finishes immediately and clears the field.
        if (adData == null) {
            finish();
            if (adData != null) {
                adData.au();
            }
            adData = null;
            return;
        }

        // The ad is fetched before the layout is inflated; every field below is filled from it.
        NativeAd nativeAd = adData.a();

        setContentView(R.layout.native_pubnative);

        adContainer = findViewById(R.id.ad_container);

        iconImage = findViewById(R.id.ad_icon);
        bannerImage = findViewById(R.id.ad_banner);
        titleText = findViewById(R.id.ad_title);
        descriptionText = findViewById(R.id.ad_description);
        choicesLayout = findViewById(R.id.ad_choices);
        ctaButton = findViewById(R.id.ad_call_to_action);
        ratingBar = findViewById(R.id.ad_rating);

        countdownLayout = findViewById(R.id.timeLayout);
        closeTimeText = findViewById(R.id.closeTime);
        closeImage = findViewById(R.id.closeImage);


        // The counter is not taken from adData here, so the countdown starts at the field default
        // of 3 and the close image appears after three one-second ticks.
        if (countdownLayout != null) {
            if (remainingSeconds > 0) {

                countdownLayout.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.GONE);

                closeTimeText.setText("" + remainingSeconds);

                timer = new Timer();

                // Ticks run on the timer thread, so UI changes are posted to the main looper. At
                // zero the timer is cancelled and the close image replaces the countdown.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        remainingSeconds--;

                        if (remainingSeconds > 0) {

                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {

                                    closeTimeText.setText("" + remainingSeconds);
                                }
                            });
                        } else {

                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {

                                    timer.cancel();

                                    closeTimeText.setText("0");
                                    countdownLayout.setVisibility(View.GONE);
                                    closeImage.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }, 1000, 1000);

            } else {

                countdownLayout.setVisibility(View.GONE);
                closeImage.setVisibility(View.VISIBLE);
            }
        }

        View closeBtn = findViewById(R.id.close_btn);
        // The close button finishes the activity with the close transition; close_btn is used
        // without a null check.
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                overridePendingTransition(R.anim.ad_close_view_out, R.anim.ad_close_view_in);

                finish();
            }
        });


        titleText.setText(nativeAd.getTitle());
        descriptionText.setText(nativeAd.getDescription());

        // The ad's content-info view is placed inside the choices slot.
        choicesLayout.addView(nativeAd.getContentInfo(this));

        ctaButton.setText(nativeAd.getCallToActionText());
        ratingBar.setRating(nativeAd.getRating());
        // Picasso loads both images asynchronously, so they appear after download while the rest
        // of the screen is already visible.
        Picasso.get().load(nativeAd.getBannerUrl()).into(bannerImage);
        Picasso.get().load(nativeAd.getIconUrl()).into(iconImage);

        // The whole container is handed to the ad for tracking, with a NativeAdClickListener built
        // around this activity.
        nativeAd.startTracking(adContainer, new NativeAdClickListener(this));


        Animation animation = AnimationUtils.loadAnimation(this, R.anim.ad_open_view);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                hideSystemUi();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The opening animation runs on the parent of ad_container, so the whole layout animates
        // in.
        ViewGroup root = (ViewGroup) findViewById(R.id.ad_container).getParent();
        root.startAnimation(animation);
    }

    @Override
    public void onDestroy() {
        // Besides stopping the timer, destruction calls au() on the shared ad data; the static
        // field itself is left set.
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
        }

        if (adData != null) {
            adData.au();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back presses are consumed, leaving the close button as the only in-app way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            hideSystemUi();
        }
    }

    public static FrameLayout getCountdownLayout(FullPubNativeActivity activity) {
        return activity.countdownLayout;
    }

    public static ImageView getCloseImage(FullPubNativeActivity activity) {
        return activity.closeImage;
    }

    public static TextView getCloseTimeText(FullPubNativeActivity activity) {
        return activity.closeTimeText;
    }

    /**
     * Post-decrement: returns the value before subtracting one, e.g. 3 is returned and the field
     * becomes 2.
     */
    public static int decrementRemainingSeconds(FullPubNativeActivity activity) {
        return activity.remainingSeconds--;
    }

    public static int getRemainingSeconds(FullPubNativeActivity activity) {
        return activity.remainingSeconds;
    }

    public static qt setAdDataChained(qt adData) {
        return FullPubNativeActivity.adData = adData;
    }

    public static qt getAdData() {
        return adData;
    }

    public static void setAdData(qt adData) {
        FullPubNativeActivity.adData = adData;
    }
}

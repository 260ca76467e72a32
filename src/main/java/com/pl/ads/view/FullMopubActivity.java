/*
 * Shows a full-screen native ad through the view that the NativeAd from adData.a() builds itself,
 * then adds a close countdown, a close button and an opening animation. onCreate finishes at once
 * when adData is null. Otherwise it takes the countdown seconds from adData.aK, sets the ad view
 * as content, binds it through MoPubStreamAdPlacer, and looks up the countdown and close views
 * inside that ad view. Back presses are swallowed, immersive mode is reapplied on focus and after
 * the animation, and onDestroy stops the timer.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.internal.plugin.R;
import com.facebook.internal.qq;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.NativeAd;

import java.util.Timer;
import java.util.TimerTask;

public class FullMopubActivity extends Activity {

    public FrameLayout countdownLayout;
    public ImageView closeImage;
    public TextView closeTimeText;
    public int remainingSeconds = 3;
    private Timer timer;

    /**
     * Shared ad data that onCreate reads, so it is assigned through the static setters before
     * launch.
     */
    public static qq adData;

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

        remainingSeconds = adData.aK;

        NativeAd nativeAd = adData.a();

        // Passing null as the parent yields a standalone view that becomes the whole content. The
        // countdown, close and root ids below are looked up in it and used without null checks, so
        // its layout has to provide them.
        View adView = nativeAd.createAdView(this, null);
        setContentView(adView);

        MoPubStreamAdPlacer adPlacer = new MoPubStreamAdPlacer(this);
        adPlacer.bindAdView(nativeAd, adView);

        countdownLayout = findViewById(R.id.timeLayout);
        closeTimeText = findViewById(R.id.closeTime);
        closeImage = findViewById(R.id.closeImage);


        // From aK = 3, the close image appears on the third one-second tick; zero or less shows it
        // at once.
        if (remainingSeconds > 0) {

            countdownLayout.setVisibility(View.VISIBLE);
            closeImage.setVisibility(View.GONE);

            closeTimeText.setText("" + remainingSeconds);

            timer = new Timer();

            // Ticks run on the timer thread, so each text or visibility change is posted to the
            // main looper.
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

        View closeBtn = findViewById(R.id.close_btn);

        // Children of the close button are made non-clickable so touches on them pass up to the
        // button. Setting the listener next makes the button itself clickable even when it is a
        // single view.
        disableClicks(closeBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                overridePendingTransition(R.anim.ad_close_view_out, R.anim.ad_close_view_in);

                finish();
            }
        });


        // Only the default opening animation is used here, applied to the parent of root.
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

        ViewGroup root = (ViewGroup) findViewById(R.id.root).getParent();
        root.startAnimation(animation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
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

    /**
     * Walks the view tree depth first and clears clickable only on leaf views; groups keep their
     * own clickable state.
     */
    private void disableClicks(View view) {

        if (view instanceof ViewGroup) {

            ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {

                disableClicks(viewGroup.getChildAt(i));
            }

        } else {

            view.setClickable(false);
        }
    }

    public static FrameLayout getCountdownLayout(FullMopubActivity activity) {
        return activity.countdownLayout;
    }

    public static ImageView getCloseImage(FullMopubActivity activity) {
        return activity.closeImage;
    }

    public static TextView getCloseTimeText(FullMopubActivity activity) {
        return activity.closeTimeText;
    }

    /**
     * Post-decrement: returns the value before subtracting one.
     */
    public static int decrementRemainingSeconds(FullMopubActivity activity) {
        return activity.remainingSeconds--;
    }

    public static int getRemainingSeconds(FullMopubActivity activity) {
        return activity.remainingSeconds;
    }

    public static qq setAdDataChained(qq adData) {
        return FullMopubActivity.adData = adData;
    }

    public static qq getAdData() {
        return adData;
    }

    public static void setAdData(qq adData) {
        FullMopubActivity.adData = adData;
    }
}

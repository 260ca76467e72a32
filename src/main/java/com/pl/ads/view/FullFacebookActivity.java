/*
 * Shows a full-screen native ad from the static adData in one of several layouts, chosen by the
 * style string adData.ac and the orientation. onCreate fills an app name and icon bar and runs a
 * countdown that swaps a timer display for the close image. It then binds the ad's text and views
 * through registerViewForInteraction under click mode adData.aL, adds the options and label views,
 * and plays an opening animation picked by the same style. If adData or its ad is null, the screen
 * still opens and can be closed, but nothing is bound or animated.
 */
package com.pl.ads.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evreNix.view.widget.MyScrollText;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.internal.am;
import com.facebook.internal.plugin.R;
import com.facebook.internal.qo;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.plugins.lib.base.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FullFacebookActivity extends Activity {

    /**
     * Countdown views found in onCreate; they stay null when the chosen layout lacks them.
     */
    public FrameLayout countdownLayout;
    public ImageView closeImage;
    public TextView closeTimeText;
    /**
     * Seconds left before the close image appears: 3 unless adData.aK replaces it in onCreate. The
     * timer thread decrements it, and runnables posted to the main thread read it.
     */
    public int remainingSeconds = 3;
    /**
     * Fires once a second while the countdown runs; it is cancelled when the count reaches zero or
     * in onDestroy.
     */
    private Timer timer;

    /**
     * Ad data shared by every instance through this static field; onCreate reads it once, so it
     * has to be assigned before the activity is launched for an ad to appear.
     */
    public static qo adData;

    /**
     * Hides the status and navigation bars in sticky immersive mode, with layout flags that lay
     * content out as if the bars were absent. It is called again on focus gain and after the
     * opening animation because the system can bring the bars back.
     */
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

        int orientation = getResources().getConfiguration().orientation;

        // On every API level except 26 the screen is locked to portrait and treated as portrait,
        // so the landscape layouts can only be chosen on API 26 with the device held sideways.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;


        // Without ad data the style falls back to "0", and the countdown keeps its default of 3
        // seconds.
        String style = (adData != null) ? adData.ac : "0";
        if (adData != null) {
            remainingSeconds = adData.aK;
        }


        // Styles "0" to "9" map to port to port9, and "13" to "15" map to port10 to port12. Any
        // other value, including a landscape style such as "10", loads port7 and rewrites style to
        // "7" so the animation switch below matches the layout shown. For example, "20" gives
        // port7 with the down-to-up animation.
        if (isPortrait) {
            switch (style) {
                case "0":
                    setContentView(R.layout.native_interstitial_port);
                    break;
                case "1":
                    setContentView(R.layout.native_interstitial_port1);
                    break;
                case "2":
                    setContentView(R.layout.native_interstitial_port2);
                    break;
                case "3":
                    setContentView(R.layout.native_interstitial_port3);
                    break;
                case "4":
                    setContentView(R.layout.native_interstitial_port4);
                    break;
                case "5":
                    setContentView(R.layout.native_interstitial_port5);
                    break;
                case "6":
                    setContentView(R.layout.native_interstitial_port6);
                    break;
                case "7":
                    setContentView(R.layout.native_interstitial_port7);
                    break;
                case "8":
                    setContentView(R.layout.native_interstitial_port8);
                    break;
                case "9":
                    setContentView(R.layout.native_interstitial_port9);
                    break;
                case "13":
                    setContentView(R.layout.native_interstitial_port10);
                    break;
                case "14":
                    setContentView(R.layout.native_interstitial_port11);
                    break;
                case "15":
                    setContentView(R.layout.native_interstitial_port12);
                    break;
                default:
                    setContentView(R.layout.native_interstitial_port7);
                    style = "7";
                    break;
            }
        } else {
            // Landscape accepts only "10" to "12". Anything else, such as portrait style "3",
            // loads the first landscape layout and becomes "10", which later selects the default
            // opening animation.
            switch (style) {
                case "10":
                    setContentView(R.layout.native_interstitial_land);
                    break;
                case "11":
                    setContentView(R.layout.native_interstitial_land1);
                    break;
                case "12":
                    setContentView(R.layout.native_interstitial_land2);
                    break;
                default:
                    setContentView(R.layout.native_interstitial_land);
                    style = "10";
                    break;
            }
        }

        // Only some layouts have the name and icon bar, hence the null checks below.
        final TextView gameInfoNameView = findViewById(R.id.game_info_name);
        final RoundedImageView gameIcon = findViewById(R.id.game_icon);

        if (gameInfoNameView != null) {

            final String gameName = getApplicationInfo().loadLabel(getPackageManager()).toString();
            gameInfoNameView.setText(gameName + " ©");
        }

        if (gameIcon != null) {

            Bitmap icon = Tools.getIconBitmap(this);
            int gameIconSize = getResources().getDimensionPixelSize(R.dimen.game_info_bar_icon_size);
            if (icon != null) {
                gameIcon.setImageBitmap(icon);
                // A radius of half the icon size dimension makes the icon a circle; for example, a
                // 48 px size gives radius 24. Without a bitmap the view keeps what its layout set.
                gameIcon.setRadius(gameIconSize / 2);
            }
        }

        countdownLayout = findViewById(R.id.timeLayout);
        closeTimeText = findViewById(R.id.closeTime);
        closeImage = findViewById(R.id.closeImage);


        // Only layouts with a countdown container run the timer. With zero or fewer seconds the
        // close image shows at once.
        if (countdownLayout != null) {
            if (remainingSeconds > 0) {

                countdownLayout.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.GONE);

                closeTimeText.setText("" + remainingSeconds);

                timer = new Timer();

                // The first tick fires one second after scheduling and then every second. Starting
                // from 3, the ticks show 2, then 1, then at zero cancel the timer and swap in the
                // close image, so closing is offered after remainingSeconds ticks. Each UI change
                // is posted to the main looper because TimerTask runs on the timer's own thread.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        remainingSeconds--;

                        if (remainingSeconds > 0) {

                            // The posted runnable reads the field when it runs, not the value this
                            // tick saw.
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

        MediaView nativeAdMedia = null;
        // With a media slot in the layout, a MediaView is created to fill it. Otherwise
        // nativeAdMedia stays null and is passed as null to registerViewForInteraction.
        FrameLayout nativeAdMediaView = findViewById(R.id.native_ad_media);
        if (nativeAdMediaView != null) {
            nativeAdMedia = new MediaView(this);
            FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            nativeAdMediaView.addView(nativeAdMedia);
            nativeAdMedia.setLayoutParams(mediaParams);
        }

        NativeAdLayout nativeAdLayout = findViewById(R.id.native_ad_container);
        MediaView nativeAdIcon = findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = findViewById(R.id.native_ad_title);
        TextView nativeAdBody = findViewById(R.id.native_ad_body);
        TextView nativeAdCallToAction = findViewById(R.id.native_btn_title);

        View closeBtn = findViewById(R.id.close_btn);

        // The close listener is attached before the ad-data checks, so the screen can be dismissed
        // even when no ad gets bound. The transition override plays the close animations as the
        // activity finishes.
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                overridePendingTransition(R.anim.ad_close_view_out, R.anim.ad_close_view_in);

                finish();
            }
        });

        // Without ad data or a loaded ad, onCreate ends here, skipping binding, the opening
        // animation and the click overlay.
        if (adData == null) {
            return;
        }

        NativeAd nativeAd = adData.b();
        if (nativeAd == null) {
            return;
        }

        // Any exception while binding is swallowed, so a mismatched layout leaves a partly filled
        // screen and the opening animation still runs.
        try {

            if (nativeAdTitle != null) {
                // A scrolling title shows the headline and body joined by a colon and repeats
                // forever (limit -1). It is made focusable because a TextView marquee only runs
                // while the view is focused or selected.
                if (nativeAdTitle instanceof MyScrollText) {
                    nativeAdTitle.setText(nativeAd.getAdHeadline() + ":" + nativeAd.getAdBodyText());

                    MyScrollText tv = (MyScrollText) nativeAdTitle;
                    tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tv.setHorizontallyScrolling(true);
                    tv.setMarqueeRepeatLimit(-1);
                    tv.setFocusable(true);
                    tv.setFocusableInTouchMode(true);
                    tv.startMarquee();

                } else {
                    nativeAdTitle.setText(nativeAd.getAdHeadline());
                }
            }

            if (nativeAdBody != null) {
                nativeAdBody.setText(nativeAd.getAdBodyText());
            }
            if (nativeAdCallToAction != null) {
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction() + "?");
            }

            // The click mode decides which views open the ad
            List<View> clickableViews = new ArrayList<>(3);
            // Mode 2 registers only the root view as clickable. Modes 1, 4 and 5 add the title and
            // body, except that 4 leaves out the title and 5 leaves out the body; all three then
            // fall into mode 3, which adds media, icon, call-to-action and btn_layout. Any other
            // mode registers only btn_layout. For example, mode 4 with every view present
            // registers body, media, icon, call-to-action and btn_layout.
            switch (adData.aL) {
                case 2:
                    clickableViews.add(findViewById(R.id.root));
                    nativeAd.registerViewForInteraction(findViewById(R.id.root), nativeAdMedia, nativeAdIcon, clickableViews);
                    break;
                case 1:
                case 4:
                case 5:
                    if (nativeAdTitle != null && adData.aL != 4) {
                        clickableViews.add(nativeAdTitle);
                    }
                    if (nativeAdBody != null && adData.aL != 5) {
                        clickableViews.add(nativeAdBody);
                    }
                    // fall through
                case 3:
                    if (nativeAdMedia != null) {
                        clickableViews.add(nativeAdMedia);
                    }
                    if (nativeAdIcon != null) {
                        clickableViews.add(nativeAdIcon);
                    }
                    if (nativeAdCallToAction != null) {
                        clickableViews.add(nativeAdCallToAction);
                    }
                    clickableViews.add(findViewById(R.id.btn_layout));
                    nativeAd.registerViewForInteraction(findViewById(R.id.root), nativeAdMedia, nativeAdIcon, clickableViews);
                    break;
                default:
                    clickableViews.add(findViewById(R.id.btn_layout));
                    nativeAd.registerViewForInteraction(findViewById(R.id.root), nativeAdMedia, nativeAdIcon, clickableViews);
                    break;
            }


            // The options view is added at index 0 and then brought to front, which moves it to
            // the end of the child order so it draws above the media. The ad label image is added
            // next, also brought to front, wrap-content sized and pinned to the bottom edge.
            if (nativeAdMediaView != null) {

                AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
                nativeAdMediaView.addView(adOptionsView, 0);
                adOptionsView.bringToFront();

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 0;
                layoutParams.bottomMargin = 0;
                layoutParams.gravity = Gravity.BOTTOM;
                ImageView adImageView = new ImageView(this);
                adImageView.setImageResource(R.drawable.ad_text);
                nativeAdMediaView.addView(adImageView);
                adImageView.setLayoutParams(layoutParams);
                adImageView.bringToFront();

            } else {
                // Layouts without a media slot put the options view and label into the parent of
                // root, cast to FrameLayout for the bottom gravity params. Errors while adding
                // them are ignored.
                FrameLayout container = (FrameLayout) findViewById(R.id.root).getParent();

                AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
                try {

                    container.addView(adOptionsView, 0);
                    adOptionsView.bringToFront();

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = 0;
                    layoutParams.bottomMargin = 0;
                    layoutParams.gravity = Gravity.BOTTOM;
                    ImageView adImageView = new ImageView(this);
                    adImageView.setImageResource(R.drawable.ad_text);
                    container.addView(adImageView);
                    adImageView.setLayoutParams(layoutParams);
                    adImageView.bringToFront();

                } catch (Exception e) {
                    // Ad label setup failures are ignored
                }
            }

        } catch (Exception e) {
            // Ad view setup failures are ignored
        }

        Animation animation;

        // Uses the possibly rewritten style: 7 and 14 slide down to up, 8 and 15 slide up to down,
        // 12 pops, and every other style gets the default open animation.
        switch (style) {

            case "7":
                animation = AnimationUtils.loadAnimation(this, R.anim.ad_open_down_to_up);
                break;
            case "8":
                animation = AnimationUtils.loadAnimation(this, R.anim.ad_open_up_to_down);
                break;
            case "12":
                animation = AnimationUtils.loadAnimation(this, R.anim.ad_open_pop);
                break;
            case "14":
                animation = AnimationUtils.loadAnimation(this, R.anim.ad_open_down_to_up);
                break;
            case "15":
                animation = AnimationUtils.loadAnimation(this, R.anim.ad_open_up_to_down);
                break;
            default:
                animation = AnimationUtils.loadAnimation(this, R.anim.ad_open_view);
                break;
        }

        // Immersive flags are reapplied when the opening animation ends.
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

        View animationNode = findViewById(R.id.animation_node);

        // Style 12 animates only animation_node when the layout has it. Every other case animates
        // the parent of root, which holds the whole layout.
        if ("12".equals(style) && animationNode != null) {
            animationNode.startAnimation(animation);
        } else {
            ViewGroup root = (ViewGroup) findViewById(R.id.root).getParent();
            root.startAnimation(animation);
        }


        // When adData.R is true and am.c is at least 0.2, an empty full-screen RelativeLayout is
        // laid over the content. Its empty click listener consumes taps so nothing below responds,
        // and it is removed after am.c seconds; for example, am.c = 0.5 gives 500 ms. Values under
        // 0.2 add no overlay.
        if (adData.R && am.c >= 0.2) {

            // Cover the screen with a view that swallows clicks for a short delay
            RelativeLayout lockView = new RelativeLayout(this);
            // addContentView places the overlay above everything already set as content.
            addContentView(lockView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            lockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Checking the parent covers the case where the overlay is already detached.
                    ViewGroup rootContainer = (ViewGroup) lockView.getParent();
                    if (rootContainer != null) {
                        rootContainer.removeView(lockView);
                    }
                }
            }, (long) (am.c * 1000));
        }
    }

    /**
     * Cancelling the timer stops ticks from posting UI updates after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Back presses are consumed and ignored, so the close button is the only in-app way out. Other
     * keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Immersive mode is reapplied each time the window regains focus, since the bars can reappear
     * while focus is elsewhere.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            hideSystemUi();
        }
    }

    /**
     * These static accessors expose one instance's countdown views and counter.
     */
    public static FrameLayout getCountdownLayout(FullFacebookActivity activity) {
        return activity.countdownLayout;
    }

    public static ImageView getCloseImage(FullFacebookActivity activity) {
        return activity.closeImage;
    }

    public static TextView getCloseTimeText(FullFacebookActivity activity) {
        return activity.closeTimeText;
    }

    /**
     * This is a post-decrement, so it returns the value before subtracting one: 3 is returned and
     * the field becomes 2.
     */
    public static int decrementRemainingSeconds(FullFacebookActivity activity) {
        return activity.remainingSeconds--;
    }

    public static int getRemainingSeconds(FullFacebookActivity activity) {
        return activity.remainingSeconds;
    }

    /**
     * Assigns the shared ad data and returns the same value, so the call can be used inside an
     * expression.
     */
    public static qo setAdDataChained(qo adData) {
        return FullFacebookActivity.adData = adData;
    }

    public static qo getAdData() {
        return adData;
    }

    public static void setAdData(qo adData) {
        FullFacebookActivity.adData = adData;
    }
}

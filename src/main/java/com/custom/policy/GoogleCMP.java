/*
 * Runs the Google User Messaging Platform consent flow and keeps its results in static fields that
 * the whole app shares. UpdateInfo requests a consent info update and, on success, hands off to
 * loadForm, which shows the consent form if the platform says it is required and then copies the
 * stored IABTCF_TCString preference into purposeConsents. On update success, update failure or any
 * thrown exception, the listener's a() is called if the listener is not null. isShowForm and
 * resetForm work on the consentInformation that UpdateInfo stores, so they do nothing useful until
 * UpdateInfo has run.
 */
package com.custom.policy;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.facebook.internal.h4;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class GoogleCMP {

    public static ConsentInformation consentInformation;
    public static String purposeConsents = "";

    public static void UpdateInfo(final Activity activity, final h4 onCMPListener) {
        try {

            final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            // Kept static so isShowForm and resetForm can reach it later; before this line runs
            // they see null, so isShowForm returns false and resetForm does nothing.
            consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    () /* OnConsentInfoUpdateSuccessListener */ -> {
                        loadForm(activity, onCMPListener);
                    },
                    formError -> /* OnConsentInfoUpdateFailureListener */ {
                        if (onCMPListener != null)
                            onCMPListener.a();
                    });
        } catch (Exception e) {
            if (onCMPListener != null)
                onCMPListener.a();
        }
    }

    public static boolean isShowForm() {
        // True only for REQUIRED or OBTAINED; any other status, or a null consentInformation,
        // gives false.
        return consentInformation != null && (consentInformation.getConsentStatus() ==
                ConsentInformation.ConsentStatus.REQUIRED || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED);
    }

    public static void loadForm(final Activity activity, final h4 onCMPListener) {
        try {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    activity,
                    formError -> {
                        // Runs whether or not formError is set; if the preference is absent,
                        // purposeConsents becomes the empty default.
                        purposeConsents = PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_TCString", "");
                        if (onCMPListener != null)
                            onCMPListener.a();
                    }
            );


        } catch (Exception e) {
            if (onCMPListener != null)
                onCMPListener.a();
        }
    }

    public static void resetForm() {
        if (consentInformation != null)
            consentInformation.reset();
    }

    public static void showForm(Activity activity) {
        // The dismissal callback ignores formError, and no listener is notified after this form
        // closes.
        UserMessagingPlatform.showPrivacyOptionsForm(
                activity,
                (ConsentForm.OnConsentFormDismissedListener) formError -> {
                });
    }
}

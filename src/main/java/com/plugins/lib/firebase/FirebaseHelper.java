package com.plugins.lib.firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class FirebaseHelper {
    /**
     * Sets up Firebase from the google-services values; without them Firebase logs that and
     * stays off.
     */
    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
    }
}

/*
 * Keeps MultiDex support for the app and initializes Firebase through FirebaseHelper when the
 * process starts.
 */
package org.cocos2dx.javascript;

import androidx.multidex.MultiDexApplication;

import com.plugins.lib.firebase.FirebaseHelper;

public class MyMultiDexApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseHelper.init(this);
    }
}

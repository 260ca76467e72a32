/*
 * The game's main activity: on create it stores itself in the static app field and starts notices,
 * notifications and the payment bridge; it forwards activity results to the payment bridge and
 * shuts the bridge down before destroying itself.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Holds the latest created instance, set in onCreate.
     */
    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        Notice.init(this);
        Notification.init(this);
        GooglePayBridge.setPayLisenter();
        GooglePayBridge.initPaySdk(this, false);
        GooglePayBridge.readLoaclProduct(this);
    }

    @Override
    protected void onDestroy() {
        GooglePayBridge.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GooglePayBridge.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Handles a tap on a local notification by bringing up AppActivity and logging a "g_notice_click"
 * event of type "Local".
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
        // context, not from an activity.
        context.startActivity(new Intent(context, AppActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("g_notice_type", "Local");
            AnalyticsBridge.onEvent("g_notice_click", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

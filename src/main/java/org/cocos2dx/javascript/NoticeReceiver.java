/*
 * Runs when a local notification alarm fires. It logs "g_notice_show", then shows a notification
 * with the app name and a fixed text, and a tap goes to NoticeClickReceiver. Id 1 reschedules
 * itself for a day later, so it repeats daily.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("g_notice_type", "Local");
            AnalyticsBridge.onEvent("g_notice_show", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Falls back to -1 when the "tag" extra is missing.
        int id = intent.getIntExtra("tag", -1);
        NotificationBuilder builder = new NotificationBuilder(context, id);
        String title = context.getString(R.string.app_name);
        String content = context.getString(R.string.notification_small_title);
        String color = "#be6b40";
        builder.setIcon(R.mipmap.ic_small_icon)
                .setLargeIcon(context, R.mipmap.ic_launcher)
                .setColor(color)
                .setContentTitle(title)
                .setContentText(content)
                .showNotification(new Intent(context, NoticeClickReceiver.class), id);
        if (1 == id){//self notic
            // 86400 seconds is 24 hours. The receiver's own context is used, so this works even
            // when Notice.init has not run.
            Notice.resetNotic(context, 86400 + "", "1");
        }
    }
}

/*
 * Base type for the analytics records: each subclass supplies its category and a toJson that
 * starts from buildCommonJson, so all payloads share device, session, app and timing fields. The
 * Context is held weakly in a static field that every constructor overwrites, so buildCommonJson
 * reads the Context of the most recently built record.
 */
package com.cocos.analytics.report;

import android.content.Context;

import com.cocos.analytics.util.AppInfo;
import com.cocos.analytics.util.DeviceInfo;
import com.cocos.analytics.util.Logger;
import com.cocos.analytics.util.ReportClient;
import com.cocos.analytics.util.SharedPrefs;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRecord {
    public static WeakReference contextRef;

    public BaseRecord(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public abstract JSONObject toJson();
    public abstract String getCategory();

    public final JSONObject buildCommonJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("CCID", DeviceInfo.getCcid((Context)contextRef.get()));
            json.put("uniqueID", DeviceInfo.getUniqueId((Context)contextRef.get()));
            json.put("IMEI", DeviceInfo.getImei((Context)contextRef.get()));

            Context context = (Context) contextRef.get();
            String sessionId = new SharedPrefs(context).getString("session_id", "");
            // An empty stored session_id means none exists yet; generateSessionId then creates one
            // and stores it, so later records reuse the same ID.
            json.put("sessionID", sessionId.equals("") ? ReportClient.generateSessionId(context) : sessionId);
            json.put("appID", AppInfo.getAppId());
            json.put("userID", DeviceInfo.getUserId((Context)contextRef.get()));
            json.put("channelID", AppInfo.getChannelId());
            // Client timestamp in whole seconds: 12345678 ms becomes 12345.
            json.put("tsClient", System.currentTimeMillis() / 1000L);
            json.put("versionCode", 2);
            json.put("category", getCategory());
            json.put("platform", "android");
            json.put("engine", "android");
        }
        catch (JSONException e) {
            Logger.logException(e);
        }

        return json;
    }
}

package com.plugin.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.plugins.lib.base.SharedPreferencesUtils;
import com.plugins.lib.base.Tools;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The game's analytics: no analytics SDK is in this build, so events and user properties are
 * written to the log as a name and JSON.
 */
public class AnalyticsControl {
    public static final String TAG = "AnalyticsControl";

    public static void sendEvent(String name, String json) {
        Log.i(TAG, name + " " + json);
    }

    public static void sendThinkingDataEvent(String name, Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, bundle.get(key));
            } catch (Exception e) {
            }
        }
        sendEvent(name, json.toString());
    }

    public static void setUserProperties(Context context, JSONObject properties) {
        sendEvent("user_properties", properties.toString());
    }

    /**
     * A random id made on first use and kept in the "analytics" preferences.
     */
    public static String getUserDistinctId(Context context) {
        SharedPreferencesUtils spu = new SharedPreferencesUtils(context, "analytics");
        String id = spu.get("distinctId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            spu.put("distinctId", id);
            spu.apply();
        }
        return id;
    }

    public static String getUserId(Context context) {
        return Tools.getUserId(context);
    }
}

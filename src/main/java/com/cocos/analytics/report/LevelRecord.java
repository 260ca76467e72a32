/*
 * Builds the payload for level progress: the shared BaseRecord fields under category "level", plus
 * the action, the level and, only when one was given, a reason.
 */
package com.cocos.analytics.report;

import android.content.Context;

import com.cocos.analytics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class LevelRecord extends BaseRecord {

    public String level = "";
    public String action = "";
    public String reason = "";

    public LevelRecord(Context context, String action, String level) {
        super(context);
        this.level = level;
        this.action = action;
    }

    public LevelRecord(Context context, String action, String level, String reason) {
        this(context, action, level);
        this.reason = reason;
    }

    @Override
    public final String getCategory() {
        return "level";
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = buildCommonJson();

        try {
            json.put("action", action);
            json.put("level", level);

            // Reason defaults to the empty string, so records built with the three-argument
            // constructor, or given an empty reason, carry no reason key at all.
            if(false == reason.isEmpty()) {
                json.put("reason", reason);
            }
        }
        catch (JSONException e) {
            Logger.logException(e);
        }

        return json;
    }
}

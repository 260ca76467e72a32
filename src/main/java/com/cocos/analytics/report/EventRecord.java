/*
 * Builds the payload for a custom event: the shared BaseRecord fields under category "event", plus
 * the action and the event name.
 */
package com.cocos.analytics.report;

import android.content.Context;

import com.cocos.analytics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventRecord extends BaseRecord {

    public String eventName = "";
    public String action = "";

    /**
     * Argument order is action first, then eventName, the same order LevelRecord uses for action
     * and level.
     */
    public EventRecord(Context context, String action, String eventName) {
        super(context);
        this.eventName = eventName;
        this.action = action;
    }

    @Override
    public final String getCategory() {
        return "event";
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = buildCommonJson();

        try {
            json.put("action", action);
            json.put("eventName", eventName);
        }
        catch (JSONException e) {
            Logger.logException(e);
        }

        return json;
    }
}

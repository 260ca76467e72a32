/*
 * Builds the "task" category payload: the common BaseRecord fields, the action, and the entries of
 * an optional extra object merged in at the top level.
 */
package com.cocos.analytics.report;

import android.content.Context;

import com.cocos.analytics.util.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskRecord extends BaseRecord {

    public String action = "";
    public JSONObject extra = null;

    public TaskRecord(Context context, String action) {
        super(context);
        this.action = action;
    }

    public TaskRecord(Context context, String action, JSONObject extra) {
        this(context, action);
        this.extra = extra;
    }

    @Override
    public final String getCategory() {
        return "task";
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = buildCommonJson();

        try {
            json.put("action", action);
            // With no extra, only the common fields and action are sent; otherwise each extra key
            // is put after them, so a clash with a common key keeps the extra value.
            if (extra != null) {
                Iterator<String> itr = extra.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    json.put(key, extra.get(key));
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return json;
    }
}

/*
 * Builds the payload for account actions: the common BaseRecord fields under category "account",
 * then the action, then every key of an optional extra object copied to the top level.
 */
package com.cocos.analytics.report;

import android.content.Context;

import com.cocos.analytics.util.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountRecord extends BaseRecord {

    public String action = "";
    public JSONObject extra = null;

    public AccountRecord(Context context, String action) {
        super(context);
        this.action = action;
    }

    public AccountRecord(Context context, String action, JSONObject extra) {
        this(context, action);
        this.extra = extra;
    }

    @Override
    public final String getCategory() {
        return "account";
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = buildCommonJson();

        try {
            json.put("action", action);
            // Extra keys are put after the common fields, so a key such as "action" or "userID" in
            // extra replaces the value already set. A null extra, as left by the two-argument
            // constructor, adds nothing.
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

package com.plugins.lib.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Tools {
    /**
     * A server address from the string resource named key; "" when there is none.
     */
    public static String getConfigUrl(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The player's account id, kept in the "user" preferences; "" until the game sets it.
     */
    public static String getUserId(Context context) {
        return new SharedPreferencesUtils(context, "user").get("accountId", "");
    }

    public static Bitmap getIconBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
    }
}

/*
 * Holds app-wide settings in static fields: app ID, channel ID and secret key are set by callers
 * and read back elsewhere, while version code and name are read from the PackageManager on first
 * use and cached. Because the fields are static, every caller sees the last value set.
 */
package com.cocos.analytics.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppInfo {

    public static String appId = "";
    public static String channelId = "";
    public static String secretKey = "";
    public static int versionCode = -1;
    public static String versionName = "";

    public static String getChannelId() {
        return channelId;
    }

    public static void setChannelId(String channelId_) {
        channelId = channelId_;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String cpappId) {
        appId = cpappId;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static void setSecretKey(String secretKey) {
        AppInfo.secretKey = secretKey;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        if (context == null) {
            Logger.logVerbose("context is null");
            return -1;
        }

        // -1 marks the code as not read yet; if the lookup throws, it stays -1 and the next call
        // tries again.
        if (versionCode == -1) {
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            }
            catch (Exception e) {
                Logger.logException(e);
            }

        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // Empty means not cached yet; a null context fails inside the try block and the empty
        // value is returned.
        if (!versionName.equals("")) {
            return versionName;
        }
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null && packageInfo.versionName != null) {
                // A package without a versionName leaves the field empty, so it is looked up again.
                versionName = packageInfo.versionName;
            }
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        return versionName;
    }
}

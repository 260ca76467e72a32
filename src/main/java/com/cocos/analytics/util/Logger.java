/*
 * Writes to the Android log under the tag "CocosAnalytics" with a "==> " prefix; verbose and debug
 * output depends on the enabled flag, while info, error and exception output is always written.
 */
package com.cocos.analytics.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger {

    public static boolean enabled = false;

    public static void setEnabled(boolean enabled_) {
        enabled = enabled_;
        // Logged at info level, so the change shows even when logging is being turned off.
        logInfo("enableLogging: " + enabled);
    }

    public static void logVerbose(String message) {
        if (enabled) {
            Log.v("CocosAnalytics", "==> " + message);
        }
    }

    public static void logDebug(String message) {
        if (enabled) {
            Log.d("CocosAnalytics", "==> " + message);
        }
    }

    public static void logInfo(String message) {
        Log.i("CocosAnalytics", "==> " + message);
    }

    public static void logError(String message) {
        Log.e("CocosAnalytics", "==> " + message);
    }

    public static void logException(Throwable e) {
        StringWriter stringWriter = new StringWriter();
        // The stack trace is printed into a string first so the whole trace goes out as one error
        // entry.
        PrintWriter printWriter = new PrintWriter(stringWriter, true);
        e.printStackTrace(printWriter);
        Log.e("CocosAnalytics", "==> " + stringWriter.toString());
    }
}

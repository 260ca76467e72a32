/*
 * Forwards an event name and JSON string unchanged to AnalyticsControl.sendEvent.
 */
package org.cocos2dx.javascript;

import com.plugin.analytics.AnalyticsControl;

public class AnalyticsBridge {
    public static void onEvent(String name, String json) {
        AnalyticsControl.sendEvent(name, json);
    }
}

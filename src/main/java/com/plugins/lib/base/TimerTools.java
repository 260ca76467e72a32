package com.plugins.lib.base;

import android.os.Handler;
import android.os.Looper;

public class TimerTools {
    public static final long TICK_MS = 1000;

    /**
     * Calls the listener once a second on the main thread, for as long as the process lives.
     */
    public static void startTimer(final OnCallBackListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onCallBack("");
                handler.postDelayed(this, TICK_MS);
            }
        }, TICK_MS);
    }
}

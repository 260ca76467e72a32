package com.facebook.internal;

/**
 * Ad settings shared with the ad plugin.
 */
public class am {
    /**
     * Seconds that taps stay locked when a full-screen ad opens; 0 until the plugin sets it.
     */
    public static double c;
}

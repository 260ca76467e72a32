package com.facebook.internal;

/**
 * Told the birth year and month chosen in the age dialog, or "0" and "0" when it is cancelled.
 */
public interface pw {
    void h(String year, String month);
}

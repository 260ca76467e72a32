package com.facebook.internal;

/**
 * The placeholder entries of the age dialog's wheels: their texts and their indexes in the lists.
 */
public class WheelPlaceholder {
    public static final String YEAR = "----";
    public static final String MONTH = "--";
    public static final int YEAR_INDEX = 2;
    public static final int MONTH_INDEX = 2;
}

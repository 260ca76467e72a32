package com.facebook.internal;

/**
 * The placeholder entries of the age dialog's wheels: their texts and their indexes in the lists.
 */
public class ps {
    public static final String aa = "----";
    public static final String ab = "--";
    public static final int ag = 2;
    public static final int ah = 2;
}

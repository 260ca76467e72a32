/*
 * Declares one callback, a(), taking nothing and returning nothing.
 */
package com.facebook.internal;

public interface h4 {
    void a();
}

/*
 * Receives an HTTP request's outcome: response text, or status code and message.
 */
package com.plugins.lib.base;

public interface NetWorkListener {
    void onRequestSuccess(String response);

    void onRequestFailed(int code, String message);
}

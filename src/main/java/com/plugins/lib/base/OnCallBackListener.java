/*
 * A callback that receives a single string message.
 */
package com.plugins.lib.base;

public interface OnCallBackListener {
    void onCallBack(String message);
}

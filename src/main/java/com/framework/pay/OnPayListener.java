/*
 * Callbacks for a payment flow: server config loaded or failed, purchase success, failure or
 * cancel, order upload results and product lists; the two own-product callbacks default to doing
 * nothing.
 */
package com.framework.pay;

import java.util.ArrayList;

public interface OnPayListener {
    void onSeverConfigDataSuccess(String result);

    void onSeverConfigDataFailed(String cachedData, String errorMessage);

    void onPaySuccess(String data);

    void onPayFailed(String error);

    void onPayCancel();

    void onQuerySubsProducts(ArrayList list);

    void onOrderUploadedFailed();

    void onOrderUploaded();

    void onRequestProducts(ArrayList<String> list);

    default void onRequestOwnProducts(String response) {
    }

    default void onRequestOwnProductsFailed(int code, String message) {
    }
}

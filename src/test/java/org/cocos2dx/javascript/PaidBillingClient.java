/*
 * Replaces Play's BillingClient with an in-memory one whose answers the tests set through its
 * fields. Connection state follows startConnection and endConnection. Queries return the owned
 * list for the in-app type and SKU details at a fixed EUR price, and consumed and acknowledged
 * tokens are recorded. Purchases come back through GooglePay's purchasesUpdatedListener, posted to
 * the main looper, so a test must idle the looper to see them.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.os.Handler;

import com.android.billingclient.api.*;
import com.framework.pay.GooglePay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** A Play billing service that takes payment: it lives among the tests only. */
class PaidBillingClient extends BillingClient {
    /**
     * True after startConnection and false after endConnection; isReady and getConnectionState
     * both read it.
     */
    boolean ready;
    /**
     * owned answers queryPurchases for the in-app type; bought is what the next billing flow
     * delivers.
     */
    List<Purchase> owned = new ArrayList<>(), bought = new ArrayList<>();
    /**
     * Response code the billing flow reports; it stays OK unless a test sets another.
     */
    int flowAnswer = BillingResponseCode.OK;
    List<String> consumed = new ArrayList<>(), acknowledged = new ArrayList<>();

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Builds purchase JSON with acknowledged false and a token of tok plus the order id, so GPA.3
     * gets tokGPA.3. The state is passed through as given.
     */
    static Purchase purchase(String orderId, String sku, long time, int state) throws Exception {
        return new Purchase(new JSONObject().put("orderId", orderId).put("productId", sku).put("purchaseTime", time)
                .put("purchaseState", state).put("purchaseToken", "tok" + orderId).put("acknowledged", false)
                .toString(), "sig");
    }

    @Override public boolean isReady() { return ready; }
    @Override public int getConnectionState() { return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED; }
    @Override public BillingResult isFeatureSupported(String feature) { return result(BillingResponseCode.OK); }
    @Override public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }
    @Override public void endConnection() { ready = false; }

    /** Play shows its dialog; the outcome comes later through the PurchasesUpdatedListener. */
    @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // bought is copied when the posted task runs, not when the flow is launched.
        new Handler(getMainLooper()).post(() -> GooglePay.getInstance().purchasesUpdatedListener
                .onPurchasesUpdated(result(flowAnswer), new ArrayList<>(bought)));
        return result(BillingResponseCode.OK);
    }

    @Override public Purchase.PurchasesResult queryPurchases(String type) {
        // Subs queries always return an empty list.
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK),
                type.equals(SkuType.INAPP) ? owned : new ArrayList<>());
    }

    @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                // Each requested SKU gets the same price, €1.09 or 1090000 micros in EUR, and its
                // own id as title.
                list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                        .put("price", "€1.09").put("price_amount_micros", 1090000).put("price_currency_code", "EUR")
                        .put("title", sku).toString()));
            }
        } catch (Exception e) {
            // A JSON error here can only come from building the details, so it fails the test.
            throw new AssertionError(e);
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), list);
    }

    @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        consumed.add(params.getPurchaseToken());
        listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        acknowledged.add(params.getPurchaseToken());
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    /**
     * These three never call their listeners.
     */
    @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) {}
    @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {}
    @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {}
}

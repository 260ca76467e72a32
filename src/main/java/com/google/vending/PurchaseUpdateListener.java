/*
 * Handles purchase updates from the billing client. On an OK result with a list, each purchased
 * item is matched to a catalog product and annotated with product info. The item is then stored
 * through OrderManager, reported as a success and recorded, and all newly stored orders are
 * uploaded in one request. Pending and unspecified states, cancellations and other response codes
 * are reported to the pay listener with the error, failed or cancel code.
 */
package com.google.vending;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.framework.pay.GooglePay;
import com.framework.pay.Product;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener
{
    public final GooglePay pay;
    
    public PurchaseUpdateListener(final GooglePay pay) {
        super();
        this.pay = pay;
    }
    
    @Override
    public final void onPurchasesUpdated(final BillingResult billingResult, @Nullable final List<Purchase> purchases) {
        final int code = billingResult.getResponseCode();
        
        
        // An OK code with a null list falls through to the failure branch and is reported as a
        // failed result carrying the OK code.
        if (code == BillingResponseCode.OK && purchases != null) {
            // Collects only the orders addOrder accepted, so purchases already in the ledger are
            // neither reported again nor uploaded.
            final ArrayList<OrderRecord> uploadOrders = new ArrayList<>(1);
            for (int i = 0; i < purchases.size(); ++i) {
                final Purchase purchase = purchases.get(i);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    GooglePay.logPayEvent("step", "8");
                    
                    // Parse purchase data and try to attach product info
                    String productId = null;
                    String originalJson = purchase.getOriginalJson();
                    Product purchasedProduct = null;
                    try {
                        final JSONObject rawObj = new JSONObject(originalJson);
                        productId = rawObj.getString("productId");
                        
                        // Try to find the product directly from products cache
                        final Iterator<String> iterator = GooglePay.getProducts().keySet().iterator();
                        while (iterator.hasNext()) {
                            final Product product = (Product) GooglePay.getProducts().get(iterator.next());
                            if (productId.equals(product.getProductId())) {
                                purchasedProduct = product;
                                break;
                            }
                        }
                        
                        // If not found, try to find by ID
                        if (purchasedProduct == null) {
                            purchasedProduct = ProductCache.findProductById(productId);
                        }
                        
                        // If found, remove from products map and attach product info
                        if (purchasedProduct != null) {
                            // The matched product is removed from GooglePay's products map by shop
                            // item ID. A later update for the same product therefore falls back to
                            // ProductCache.
                            if (GooglePay.getProducts().containsKey(purchasedProduct.getShopItemId())) {
                                GooglePay.getProducts().remove(purchasedProduct.getShopItemId());
                            }
                            originalJson = OrderManager.attachProductInfo(purchasedProduct, originalJson, ProductCache.findSkuDetails(purchasedProduct.getProductId()));
                        }
                    }
                    catch (final Exception ex) {}
                    
                    // Add order to manager
                    final OrderRecord orderRecord = OrderManager.addOrder(originalJson);
                    if (orderRecord != null) {
                        uploadOrders.add(orderRecord);
                        
                        // Notify listener about successful purchase
                        GooglePay.notifyPayResultFor(GooglePay.getGooglePayInstance(), GooglePay.getSuccessCode(), originalJson);
                        
                        // Record the purchase
                        GooglePay.recordPurchaseSuccess(purchasedProduct);
                    }
                }
                else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // Handle pending purchase
                    GooglePay.notifyPayResultFor(GooglePay.getGooglePayInstance(), GooglePay.getErrorCode(), "PendingOrderId:" + purchase.getOrderId());
                }
                else {
                    // Handle other purchase states (UNSPECIFIED_STATE)
                    GooglePay.notifyPayResultFor(GooglePay.getGooglePayInstance(), GooglePay.getFailedCode(), "code:" + "UNSPECIFIED_STATE");
                }
            }
            
            // Upload successful orders to server
            if (uploadOrders.size() > 0) {
                OrderManager.uploadOrders(GooglePay.getContext(), uploadOrders);
            }
            // Returning here keeps an OK batch from also reaching the cancel and failure reporting
            // below.
            return;
        }
        
        // Handle different response codes
        if (code == BillingResponseCode.USER_CANCELED) {
            // User canceled the purchase
            GooglePay.notifyPayResultFor(GooglePay.getGooglePayInstance(), GooglePay.getCancelCode(), "code:" + billingResult.getDebugMessage());
        } else {
            // Other error codes
            GooglePay.notifyPayResultFor(GooglePay.getGooglePayInstance(), GooglePay.getFailedCode(), "pay_code:" + billingResult.getResponseCode());
        }
    }
}

/*
 * Runnable that checks preconditions before starting a purchase for one product. It needs a ready
 * billing client, subscription support when the product is a subscription, and an available
 * network. Each failed check reports a failed result through notifyPayResultFor and returns. Only
 * when all checks pass does it call purchaseProduct.
 */
package com.google.vending;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.framework.pay.GooglePay;
import com.framework.pay.Product;

public final class PurchaseTask implements Runnable
{
    public final GooglePay pay;
    public final Product product;
    
    public PurchaseTask(final GooglePay pay, final Product product) {
        super();
        this.pay = pay;
        this.product = product;
    }
    
    @Override
    public final void run() {
        // Check if billing client is ready
        if (!GooglePay.getBillingClientOf(this.pay).isReady()) {
            GooglePay.startBillingConnectionFor(this.pay);
            GooglePay.notifyPayResultFor(this.pay, GooglePay.getFailedCode(), "not connect pay");
            return;
        }
        
        GooglePay.logPayEvent("step", "4");
        
        // Check subscription support for subscription products
        if (this.product.isSubscription() && !GooglePay.isSubsSupportedOf(this.pay)) {
            GooglePay.notifyPayResultFor(this.pay, GooglePay.getFailedCode(), "not support Sub");
            return;
        }
        
        // Check network connectivity
        final ConnectivityManager connectivityManager = (ConnectivityManager) GooglePay.getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // A missing connectivity service and a missing or unavailable active network both give the
        // same "no network" failure.
        if (connectivityManager == null) {
            GooglePay.notifyPayResultFor(this.pay, GooglePay.getFailedCode(), "no network");
            return;
        }
        
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            // Start purchase flow
            GooglePay.logPayEvent("step", "5");
            GooglePay.purchaseProduct(this.pay, this.product);
        } else {
            GooglePay.notifyPayResultFor(this.pay, GooglePay.getFailedCode(), "no network");
        }
    }
}

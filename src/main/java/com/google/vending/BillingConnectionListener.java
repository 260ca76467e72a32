/*
 * Handles billing service connection callbacks by updating static flags on GooglePay. On
 * disconnect it clears the initializing flag. If a reconnect was requested, it consumes that
 * request and marks a connection as in progress. On setup finished, when a restore was pending, it
 * logs success or failure and re-checks subscription support on the given pay instance. Then, if
 * an init was pending, it starts the in-app product query.
 */
package com.google.vending;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.framework.pay.GooglePay;

public final class BillingConnectionListener implements BillingClientStateListener
{
    public final GooglePay pay;
    
    public BillingConnectionListener(final GooglePay pay) {
        super();
        this.pay = pay;
    }
    
    @Override
    public final void onBillingServiceDisconnected() {
        GooglePay.clearInitializing();
        
        // The reconnect flag is cleared before acting, so one disconnect answers one request.
        // setConnecting(true) is what lets ProductLoadCallback's tick count up and later restart
        // the billing connection.
        if (GooglePay.isReconnectNeeded()) {
            GooglePay.clearReconnectNeeded();
            
            if (!GooglePay.isConnecting() && GooglePay.getContext() != null) {
                GooglePay.setConnecting(true);
            }
            
            GooglePay.logPayEvent("init_google", "disconnected");
        }
    }
    
    @Override
    public final void onBillingSetupFinished(@NonNull final BillingResult billingResult) {
        GooglePay.clearInitializing();
        
        // Handle purchase restoration
        if (GooglePay.isPurchaseRestoring()) {
            GooglePay.clearPurchaseRestoring();
            GooglePay.setConnecting(false);
            
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                GooglePay.logPayEvent("init_google", "success");
                
                // Check if subscriptions are supported
                GooglePay.setSubsSupported(pay, false);
                
                try {
                    final BillingResult featureCheckResult = GooglePay.getBillingClientOf(pay)
                        .isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                    
                    if (featureCheckResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        GooglePay.setSubsSupported(pay, true);
                    }
                }
                catch (final Exception ex) {
                    // Ignore exceptions
                }
            } else {
                GooglePay.logPayEvent("init_google", 
                    "failed:" + billingResult.getResponseCode());
            }
        }
        
        // Handle pending initialization
        if (GooglePay.isPendingInit()) {
            GooglePay.clearPendingInit();
            GooglePay.logPayEvent("request_google", "2.2");
            GooglePay.queryInAppProductsStatic();
        }
    }
}

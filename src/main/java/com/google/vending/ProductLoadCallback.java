/*
 * Periodic tick callback that drives two timeouts through GooglePay's static counters. While a
 * product request is open, each tick advances the step. Once the step exceeds the maximum retry
 * count, the request is closed and the listener receives whatever SKU details are cached. While
 * connecting, each tick raises a retry count, and after more than 10 ticks the billing connection
 * is restarted. When not connecting, the count is reset.
 */
package com.google.vending;

import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;
import com.plugins.lib.base.OnCallBackListener;

import java.util.ArrayList;

public final class ProductLoadCallback implements OnCallBackListener
{
    @Override
    public final void onCallBack(String message)
    {
        // Handle products request timeout
        if (GooglePay.isProductsRequesting())
        {
            GooglePay.nextStep();
            
            if (GooglePay.getStep() > GooglePay.getMaxRetryCount())
            {
                GooglePay.logPayEvent("request_google", "6.1");
                GooglePay.clearProductsRequest();
                GooglePay.resetStep();
                
                if (GooglePay.getPayListenerOf(GooglePay.getGooglePayInstance()) != null)
                {
                    ArrayList<String> skuDetailsList = new ArrayList<>();
                    for (SkuDetails details : ProductCache.skuDetails.values()) {
                        skuDetailsList.add(details.getOriginalJson());
                    }
                    GooglePay.getPayListenerOf(GooglePay.getGooglePayInstance()).onRequestProducts(skuDetailsList);
                }
            }
        }
        
        // Handle billing connection retry
        if (GooglePay.isConnecting())
        {
            GooglePay.nextRetry();
            
            if (GooglePay.getRetryCount() > 10)
            {
                GooglePay.resetRetry();
                GooglePay.startBillingConnectionFor(GooglePay.getGooglePayInstance());
            }
        }
        else
        {
            GooglePay.resetRetry();
        }
    }
}

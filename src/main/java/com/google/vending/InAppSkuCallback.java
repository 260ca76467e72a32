/*
 * Acts as the first stage of the product-details query. It caches the in-app SKU details, logs a
 * non-OK code, and then chains into the subscription query with a SubsSkuCallback, which finishes
 * the sequence.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;

import java.util.List;

public final class InAppSkuCallback implements GooglePay.SkuDetailsCallback
{
    @Override
    public final void onSkuDetailsResult(List<SkuDetails> skuDetailsList, int responseCode)
    {
        // Cache the results
        ProductCache.cacheSkuDetails(skuDetailsList);
        
        GooglePay.logPayEvent("request_google", "4");
        
        // A failed in-app query does not stop the chain. The subscription query still runs, so the
        // listener is still answered.
        if (responseCode != BillingClient.BillingResponseCode.OK)
        {
            GooglePay.logPayEvent("request_google", "4.1:" + responseCode);
        }
        
        // Continue with subscription query
        GooglePay.querySkuDetailsFor(GooglePay.getGooglePayInstance(), ProductCache.getSubProductIds(),
                BillingClient.SkuType.SUBS, new SubsSkuCallback(this));
    }
}

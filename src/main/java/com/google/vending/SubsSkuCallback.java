/*
 * Final stage of the product-details query started by InAppSkuCallback. It caches the subscription
 * SKU details and logs a non-OK code. It then closes the products request, resets the step counter
 * and hands the original JSON of every cached SKU, in-app and subscription alike, to the pay
 * listener.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SubsSkuCallback implements GooglePay.SkuDetailsCallback
{
	public final InAppSkuCallback inAppCallback;
	
	public SubsSkuCallback(final InAppSkuCallback inAppSkuCallback)
	{
		inAppCallback = inAppSkuCallback;
	}
	
	@Override
	public final void onSkuDetailsResult(List<SkuDetails> skuDetailsList, int responseCode)
	{
		GooglePay.logPayEvent("request_google", "5");
		
		if (responseCode != BillingClient.BillingResponseCode.OK)
		{
			GooglePay.logPayEvent("request_google",
					"5.1:" + responseCode);
		}
		
		ProductCache.cacheSkuDetails(skuDetailsList);
		
		ArrayList<String> skuDetailsJsonList = new ArrayList<String>();
		Iterator<SkuDetails> iterator = ProductCache.skuDetails.values().iterator();
		
		// The loop copies each cached entry and, once the iterator is exhausted, finishes the
		// request. The request flag and step are cleared even when no listener is set, which also
		// stops ProductLoadCallback's timeout from firing.
		while (true)
		{
			if (!iterator.hasNext())
			{
				GooglePay.logPayEvent("request_google", "6");
				GooglePay.clearProductsRequest();
				GooglePay.resetStep();
				
				if (GooglePay.getPayListenerOf(GooglePay.getGooglePayInstance()) == null)
				{
					break;
				}
				
				GooglePay.getPayListenerOf(GooglePay.getGooglePayInstance()).onRequestProducts(skuDetailsJsonList);
				
				break;
			}
			
			SkuDetails skuDetail = iterator.next();
			skuDetailsJsonList.add(skuDetail.getOriginalJson());
		}
	}
}

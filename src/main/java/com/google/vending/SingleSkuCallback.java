/*
 * Handles the details result for a single product before buying it. On an OK code with at least
 * one entry, it caches the details and launches the billing flow with the first entry. Otherwise
 * it reports a failed result, prefixing the response code when the query itself failed.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;
import com.framework.pay.Product;

import java.util.List;

public final class SingleSkuCallback implements GooglePay.SkuDetailsCallback
{
	public final GooglePay pay;
	public final Product product;
	
	public SingleSkuCallback(final GooglePay pay, final Product product)
	{
		this.pay = pay;
		this.product = product;
	}
	
	@Override
	public final void onSkuDetailsResult(List<SkuDetails> skuDetailsList, int responseCode)
	{
		if (responseCode == BillingClient.BillingResponseCode.OK)
		{
			if (skuDetailsList != null && skuDetailsList.size() > 0)
			{
				ProductCache.cacheSkuDetails(skuDetailsList);
				GooglePay.launchBillingFlowFor(pay, product, skuDetailsList.get(0));
			}
			else
			{
				GooglePay.notifyPayResultFor(pay, GooglePay.getFailedCode(),
						"no get googleSkuDetails");
			}
		}
		else
		{
			GooglePay.notifyPayResultFor(pay, GooglePay.getFailedCode(),
					responseCode + ":" + "no get googleSkuDetails");
		}
	}
}

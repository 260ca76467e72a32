/*
 * Adapts the billing library's SKU details listener to GooglePay.SkuDetailsCallback by passing the
 * list and the response code through. A null list is replaced with an empty one, so callbacks such
 * as SingleSkuCallback and InAppSkuCallback always receive a non-null list.
 */
package com.google.vending;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.framework.pay.GooglePay;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsForwarder implements SkuDetailsResponseListener
{
	public final GooglePay pay;
	public final GooglePay.SkuDetailsCallback callback;
	
	public SkuDetailsForwarder(final GooglePay pay, final GooglePay.SkuDetailsCallback onSkuDetailsResult)
	{
		super();
		this.pay = pay;
		callback = onSkuDetailsResult;
	}
	
	@Override
	public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
	{
		List<SkuDetails> list = skuDetailsList;
		if (skuDetailsList == null)
		{
			list = new ArrayList<>();
		}
		int responseCode = billingResult.getResponseCode();
		callback.onSkuDetailsResult(list, responseCode);
	}
}

/*
 * Receives the result of consuming a purchase. Only on an OK response code does it mark the stored
 * order with the returned token as acknowledged, the same bookkeeping as AcknowledgeListener.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.framework.pay.GooglePay;

public final class ConsumeListener implements ConsumeResponseListener
{
	public final GooglePay pay;
	
	public ConsumeListener(final GooglePay pay)
	{
		this.pay = pay;
	}
	
	@Override
	public final void onConsumeResponse(BillingResult billingResult, String purchaseToken)
	{
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
		{
			OrderManager.markAcknowledged(purchaseToken);
		}
	}
}

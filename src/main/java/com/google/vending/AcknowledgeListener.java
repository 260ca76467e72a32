/*
 * Receives the result of a purchase acknowledgement. Only when the billing result code is OK does
 * it flag the stored order with the matching purchase token as acknowledged, through OrderManager,
 * which then saves the ledger.
 */
package com.google.vending;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.framework.pay.GooglePay;

public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener
{
	public final GooglePay pay;
	public final String purchaseToken;
	
	public AcknowledgeListener(final GooglePay pay, final String purchaseToken)
	{
		this.pay = pay;
		this.purchaseToken = purchaseToken;
	}
	
	@Override
	public final void onAcknowledgePurchaseResponse(BillingResult billingResult)
	{
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
		{
			OrderManager.markAcknowledged(purchaseToken);
		}
	}
}

/*
 * Callback for the own-order request. Both outcomes first clear OrderManager's in-flight flag so
 * another request may start, then log the result. If a pay listener is set, it receives the raw
 * response, or the failure code and message.
 */
package com.google.vending;

import com.framework.pay.GooglePay;
import com.plugins.lib.base.NetWorkListener;

public final class OwnOrdersListener implements NetWorkListener
{
	@Override
	public final void onRequestFailed(int responseCode, String message)
	{
		OrderManager.clearOwnRequesting();
		GooglePay.logPayEvent("request_own",
				"5.1:" + responseCode);
		
		if (GooglePay.getCurrentPayListener() != null)
		{
			GooglePay.getCurrentPayListener().onRequestOwnProductsFailed(responseCode, message);
		}
	}
	
	@Override
	public final void onRequestSuccess(String responseData)
	{
		OrderManager.clearOwnRequesting();
		GooglePay.logPayEvent("request_own", "5");
		
		if (GooglePay.getCurrentPayListener() != null)
		{
			GooglePay.getCurrentPayListener().onRequestOwnProducts(responseData);
		}
	}
}

/*
 * Callback for an order upload request. On success it flags the orders it was built with as
 * uploaded and saves them, then tells the current pay listener. On failure it only notifies the
 * listener, leaving those orders pending for a later uploadPending call.
 */
package com.google.vending;

import com.framework.pay.GooglePay;
import com.plugins.lib.base.NetWorkListener;

import java.util.ArrayList;

public final class OrderUploadListener implements NetWorkListener
{
	public final ArrayList uploadedOrders;
	
	public OrderUploadListener(final ArrayList uploadedOrders)
	{
		super();
		this.uploadedOrders = uploadedOrders;
	}
	
	@Override
	public final void onRequestFailed(int responseCode, String errorMessage)
	{
		if (GooglePay.getCurrentPayListener() != null)
		{
			GooglePay.getCurrentPayListener().onOrderUploadedFailed();
		}
	}
	
	@Override
	public final void onRequestSuccess(String responseData)
	{
		OrderManager.markOrdersUploaded(uploadedOrders);
		
		if (GooglePay.getCurrentPayListener() != null)
		{
			GooglePay.getCurrentPayListener().onOrderUploaded();
		}
	}
}

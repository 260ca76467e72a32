/*
 * Callback for the server config request. Both outcomes clear the request flag and log the result.
 * Success saves the response in memory and on disk before passing it on. Failure reloads the last
 * saved copy and passes it together with the error message, so the listener can fall back to the
 * previous config.
 */
package com.google.vending;

import com.framework.pay.GooglePay;
import com.plugins.lib.base.NetWorkListener;

public final class ServerConfigListener implements NetWorkListener
{
	@Override
	public final void onRequestFailed(int responseCode, String errorMessage)
	{
		GooglePay.clearServerDataRequest();
		GooglePay.logPayEvent("request_server", "failed");
		
		// Load cached data and notify listener
		ProductCache.loadServerData();
		String cachedData = ProductCache.getServerData();
		
		if (GooglePay.getPayListenerOf(GooglePay.getGooglePayInstance()) != null)
		{
			GooglePay.getPayListenerOf(GooglePay.getGooglePayInstance())
				.onSeverConfigDataFailed(cachedData, errorMessage);
		}
	}
	
	@Override
	public final void onRequestSuccess(String responseData)
	{
		GooglePay.clearServerDataRequest();
		GooglePay.logPayEvent("request_server", "success");
		
		// Cache the response data and notify listener
		ProductCache.saveServerData(responseData);
		
		if (GooglePay.getPayListenerOf(GooglePay.getGooglePayInstance()) != null)
		{
			GooglePay.getPayListenerOf(GooglePay.getGooglePayInstance())
				.onSeverConfigDataSuccess(responseData);
		}
	}
}

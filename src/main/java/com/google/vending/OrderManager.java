/*
 * Keeps the local ledger of purchase orders in a static table keyed by each order's purchaseTime.
 * It persists the table as a JSON array in a file under the app's files directory and sends orders
 * to a configured server. init must run first, so that filesDir points at app storage and the
 * table is rebuilt from disk. Later add, consume, acknowledge and upload-confirmation calls each
 * change records and rewrite the whole file through saveOrders. Upload and own-order requests go
 * through NetWorkHelper, and OrderUploadListener and OwnOrdersListener call back here to mark
 * records uploaded or to clear the in-flight flag.
 */
package com.google.vending;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.framework.pay.GooglePay;
import com.framework.pay.Product;
import com.plugin.analytics.AnalyticsControl;
import com.plugins.lib.base.FileHelper;
import com.plugins.lib.base.NetWorkHelper;
import com.plugins.lib.base.SharedPreferencesUtils;
import com.plugins.lib.base.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderManager
{
	/**
	 * Guards requestOwnOrder against overlapping requests. It is set when a request starts and
	 * cleared by OwnOrdersListener on success or failure, through clearOwnRequesting.
	 */
	public static boolean ownRequesting;
	/**
	 * Set by init from the context's files directory. Both saveOrders and init build the ledger
	 * file path from it.
	 */
	public static String filesDir;
	/**
	 * Keyed by the purchaseTime string of each order, so two purchases with the same purchaseTime
	 * collide and addOrder rejects the second.
	 */
	public static Hashtable<String, OrderRecord> orders;
	
	static
	{
		filesDir = "";
		ownRequesting = false;
		orders = new Hashtable<>();
	}
	
	/**
	 * Collects every record not yet flagged uploaded and sends them in one request. It sends
	 * nothing when the table is empty or all records are already uploaded.
	 */
	public static synchronized void uploadPending(Context context)
	{
		ArrayList<OrderRecord> pendingOrders = new ArrayList<>();
		
		Iterator<OrderRecord> iterator = orders.values().iterator();
		while (iterator.hasNext())
		{
			OrderRecord order = iterator.next();
			if (!order.uploaded)
			{
				pendingOrders.add(order);
			}
		}
		
		if (pendingOrders.size() > 0)
		{
			uploadOrders(context, pendingOrders);
		}
	}
	
	/**
	 * Raw-typed entry point used by OrderUploadListener. It forwards to setOrdersUploaded, which
	 * expects OrderRecord elements.
	 */
	public static void markOrdersUploaded(ArrayList uploadedOrders)
	{
		setOrdersUploaded(uploadedOrders);
	}
	
	/**
	 * Rewrites the whole ledger file from the in-memory table on every call. Any exception, from
	 * JSON or from the write, is swallowed, so callers never see a failure.
	 */
	public static void saveOrders()
	{
		try
		{
			JSONArray jsonArray = new JSONArray();
			
			Iterator<OrderRecord> iterator = orders.values().iterator();
			while (iterator.hasNext())
			{
				OrderRecord order = iterator.next();
				jsonArray.put(order.json);
			}
			
			FileHelper.writeFile(filesDir + "/l.dat", jsonArray.toString());
		}
		catch (Exception e)
		{
		}
	}
	
	public static void init(Context context)
	{
		// This must happen before any saveOrders call, so that the file path is known.
		filesDir = context.getFilesDir().getPath();
		
		String fileContent = FileHelper.readFile(filesDir + "/l.dat");
		// The table is cleared before parsing, so unreadable or non-array file content leaves it
		// empty rather than holding stale entries.
		orders.clear();
		
		JSONArray jsonArray;
		int count;
		try
		{
			jsonArray = new JSONArray(fileContent);
			count = jsonArray.length();
		}
		catch (Exception e)
		{
			return;
		}
		
		// Each entry is parsed on its own, so an entry missing purchaseTime or status is skipped
		// without dropping the rest.
		for (int j = 0; j < count; j++)
		{
			try
			{
				JSONObject jsonObject = jsonArray.getJSONObject(j);
				
				OrderRecord order = new OrderRecord()
						.parseJson(jsonObject)
						.setStatus(jsonObject.getInt("status"));
				
				if (jsonObject.has("uploaded"))
				{
					order.setUploaded(jsonObject.getBoolean("uploaded"));
				}
				else if (order.status == 2)
				{
					order.setStatus(1).setUploaded(true);
				}
				
				// A later entry with the same purchaseTime replaces an earlier one.
				orders.put(order.purchaseTime, order);
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * The table is keyed by purchaseTime, so the argument matches only if it is a purchaseTime
	 * string. Null or empty input returns false.
	 */
	public static boolean inspect(String orderId)
	{
		if (TextUtils.isEmpty(orderId))
		{
			return false;
		}
		
		return orders.containsKey(orderId);
	}
	
	/**
	 * Always returns false. OwnOrdersListener calls it on both outcomes so that a new request can
	 * start.
	 */
	public static boolean clearOwnRequesting()
	{
		ownRequesting = false;
		return false;
	}
	
	/**
	 * Sends the order IDs of owned purchases, plus extra IDs from the caller, to the own-order
	 * endpoint. A second call while one request is in flight returns at once.
	 */
	public static void requestOwnOrder(Activity activity, String[] additionalOrderIds)
	{
		// Check if already requesting
		if (ownRequesting)
		{
			return;
		}
		ownRequesting = true;
		
		GooglePay.logPayEvent("request_own", "1");
		
		// Build request JSON
		JSONObject requestJson = new JSONObject();
		
		// Get own purchased order IDs
		ArrayList<String> ownedOrders = GooglePay.getOwnedProducts();
		// Holds the IDs taken from owned purchases so the extra IDs below can skip duplicates of
		// them. Duplicates among the extra IDs themselves are not filtered.
		ArrayList<String> ownOrderIds = new ArrayList<>();
		
		// Build orderIds array
		JSONArray orderIdsArray = new JSONArray();
		
		// Add owned orders
		if (ownedOrders.size() > 0)
		{
			GooglePay.logPayEvent("request_own", "2");
			
			for (int i = 0; i < ownedOrders.size(); i++)
			{
				String orderJson = ownedOrders.get(i);
				
				try
				{
					// An owned entry that is not JSON, or that lacks orderId, is skipped.
					JSONObject orderObj = new JSONObject(orderJson);
					String orderId = orderObj.getString("orderId");
					
					orderIdsArray.put(orderId);
					ownOrderIds.add(orderId);
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			GooglePay.logPayEvent("request_own", "2.1");
		}
		
		// Add additional order IDs from parameter
		if (additionalOrderIds != null && additionalOrderIds.length > 0)
		{
			GooglePay.logPayEvent("request_own", "3");
			
			for (int i = 0; i < additionalOrderIds.length; i++)
			{
				String orderId = additionalOrderIds[i];
				if (!ownOrderIds.contains(orderId))
				{
					orderIdsArray.put(orderId);
				}
			}
		}
		else
		{
			GooglePay.logPayEvent("request_own", "3.1");
		}
		
		GooglePay.logPayEvent("request_own", "4");
		
		// Add analytics data to request
		try
		{
			// Each field is put separately, so one failing analytics call does not stop the
			// others. A failure is only logged.
			requestJson.put("taDistinctId", AnalyticsControl.getUserDistinctId(activity));
		}
		catch (Exception e)
		{
			GooglePay.logPayEvent("request_own", "4.1");
		}
		
		try
		{
			requestJson.put("accountId", AnalyticsControl.getUserId(activity));
		}
		catch (Exception e)
		{
			GooglePay.logPayEvent("request_own", "4.2");
		}
		
		try
		{
			requestJson.put("orderIds", orderIdsArray);
		}
		catch (Exception e)
		{
			GooglePay.logPayEvent("request_own", "4.3");
		}
		
		// Determine server URL
		String ownUrl = Tools.getConfigUrl(activity, "url_own");
		// useCnServer switches both this endpoint and the upload endpoint to their debug config
		// keys.
		if (GooglePay.useCnServer)
		{
			ownUrl = Tools.getConfigUrl(activity, "url_own_debug");
		}
		
		ownUrl = NetWorkHelper.logUrl(ownUrl);
		
		// Send HTTP request
		NetWorkHelper.makeHttpPostRequest(activity, ownUrl, requestJson, new OwnOrdersListener());
	}
	
	/**
	 * Marks every record whose stored purchaseToken equals the given token, then saves the whole
	 * table even when none matched. A record without a purchaseToken field prints a stack trace
	 * and is skipped.
	 */
	public static void markAcknowledged(String purchaseToken)
	{
		Iterator<OrderRecord> iterator = orders.values().iterator();
		while (iterator.hasNext())
		{
			OrderRecord order = iterator.next();
			try
			{
				String token = order.json.getString("purchaseToken");
				if (purchaseToken.equals(token))
				{
					order.json.put("acknowledged", true);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		saveOrders();
	}
	
	/**
	 * The parameter shadows the static table, so only the given records are sent. The same list is
	 * handed to OrderUploadListener, so exactly these records are flagged uploaded when the server
	 * answers.
	 */
	public static synchronized void uploadOrders(Context context, ArrayList<OrderRecord> orders)
	{
		if (orders.size() > 0)
		{
			// Build upload JSON
			JSONObject uploadJson = new JSONObject();
			JSONArray ordersArray = new JSONArray();
			
			// Add orders to upload array
			for (int i = 0; i < orders.size(); i++)
			{
				OrderRecord order = orders.get(i);
				ordersArray.put(order.json);
			}
			
			try
			{
				// Add orders array and metadata
				uploadJson.put("orders", ordersArray);
				// If a later put throws, the fields added earlier stay in place and the request is
				// still sent with whatever was added.
				uploadJson.put("_cloudApiVersion", 4);
				
				// Add analytics data
				uploadJson.put("taDistinctId", AnalyticsControl.getUserDistinctId(context));
				uploadJson.put("afUserId", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
				
				// accountId is included only when the user ID is non-empty.
				if (!TextUtils.isEmpty(Tools.getUserId(context)))
				{
					uploadJson.put("accountId", Tools.getUserId(context));
				}
			}
			catch (Exception e)
			{
			}
			
			// Determine server URL
			String uploadUrl = Tools.getConfigUrl(context, "url_order");
			if (GooglePay.useCnServer)
			{
				uploadUrl = Tools.getConfigUrl(context, "url_order_debug");
			}
			
			uploadUrl = NetWorkHelper.logUrl(uploadUrl);
			
			// Send HTTP request
			NetWorkHelper.makeHttpPostRequest(context, uploadUrl, uploadJson, new OrderUploadListener(orders));
		}
	}
	
	/**
	 * Parses a purchase JSON into a new record with status 0 and uploaded false, stores and saves
	 * it, and returns it. It returns null for a duplicate purchaseTime or for unparsable input.
	 * PurchaseUpdateListener relies on that null to skip purchases already in the ledger.
	 */
	public static synchronized OrderRecord addOrder(String orderJson)
	{
		try
		{
			JSONObject json = new JSONObject(orderJson);
			OrderRecord order = new OrderRecord()
					.parseJson(json)
					.setStatus(0)
					.setUploaded(false);
			
			if (orders.containsKey(order.purchaseTime))
			{
				return null;
			}
			
			orders.put(order.purchaseTime, order);
			saveOrders();
			
			return order;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Null entries are skipped. The file is saved once, after all flags are set.
	 */
	public static synchronized void setOrdersUploaded(ArrayList<OrderRecord> uploadedOrders)
	{
		for (int i = 0; i < uploadedOrders.size(); i++)
		{
			OrderRecord order = uploadedOrders.get(i);
			if (order != null)
			{
				try
				{
					order.setUploaded(true);
				}
				catch (Exception e)
				{
				}
			}
		}
		
		saveOrders();
	}
	
	/**
	 * Sets status 1, the value isConsumed treats as consumed. The argument is looked up as a
	 * purchaseTime key, and an unknown key changes nothing and skips the save.
	 */
	public static synchronized void markConsumed(String orderId)
	{
		OrderRecord order = orders.get(orderId);
		if (order != null)
		{
			try
			{
				order.setStatus(1);
			}
			catch (Exception e)
			{
			}
			
			saveOrders();
		}
	}
	
	/**
	 * Returns true only for a known record with status 1. An unknown purchase is added as a new
	 * status 0 record as a side effect and reported as false. Invalid JSON also gives false.
	 */
	public static synchronized boolean isConsumed(String orderJson)
	{
		try
		{
			JSONObject json = new JSONObject(orderJson);
			String purchaseTime = json.getString("purchaseTime");
			
			OrderRecord existingOrder = orders.get(purchaseTime);
			if (existingOrder != null)
			{
				return existingOrder.status == 1;
			}
			
			addOrder(orderJson);
		}
		catch (Exception e)
		{
		}
		
		return false;
	}
	
	/**
	 * Keys are strings, so the time is converted first; for example, 12345 looks up "12345".
	 */
	public static OrderRecord findByTime(long time)
	{
		return orders.get(String.valueOf(time));
	}
	
	/**
	 * Reads the count from the "user" preferences, defaulting to 0 when the key is absent.
	 */
	public static int getPurchaseCount(Context context)
	{
		SharedPreferencesUtils sharedPreferences = new SharedPreferencesUtils(context, "user");
		return sharedPreferences.get("sdk_purchase_count", 0);
	}
	
	/**
	 * Returns the purchase JSON with a developerPayload string field built from the product and
	 * its SKU details. With a null product, or on any parse or lookup failure, it returns the
	 * input unchanged.
	 */
	public static String attachProductInfo(Product product, String orderJson, SkuDetails skuDetails)
	{
		if (product == null)
		{
			return orderJson;
		}
		
		try
		{
			// Parse order JSON
			JSONObject orderObj = new JSONObject(orderJson);
			long purchaseTime = orderObj.getLong("purchaseTime");
			
			// Build developer payload with product information
			JSONObject developerPayload = new JSONObject();
			developerPayload.put("shopItemId", product.getShopItemId());
			developerPayload.put("name", product.getName());
			developerPayload.put("consumable", product.getPurchaseType());
			developerPayload.put("group", ProductCache.getGroup());
			developerPayload.put("time", purchaseTime);
			// Prices pass through BigDecimal to float. A value BigDecimal rejects throws, so the
			// unchanged JSON is returned.
			developerPayload.put("itemRevenue", Float.valueOf(new BigDecimal(product.getPrice()).floatValue()));
			developerPayload.put("itemPrice", Float.valueOf(new BigDecimal(product.getPriceAmount(skuDetails)).floatValue()));
			developerPayload.put("productId", product.getProductId());
			developerPayload.put("currency", product.getCurrencyCode(skuDetails));
			
			// Attach developer payload to order
			orderObj.put("developerPayload", developerPayload.toString());
			
			return orderObj.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return orderJson;
		}
	}
}

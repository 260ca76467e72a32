/*
 * Wraps the Play Billing client in a process-wide singleton and exposes static entry points for
 * the payment flow. initPaySDK stores the activity as context, starts the startup timer, opens the
 * billing connection and has OrderManager upload pending orders. requestGoogleProducts caches
 * catalogue products, then restores owned purchases and queries in-app SKU details once the client
 * is ready. payForProductWithId looks up a cached Product, sends analytics and posts a
 * PurchaseTask on the UI thread, and outcomes reach the registered OnPayListener through
 * notifyPayResult. Static flags guard against duplicate requests, and destroy resets this shared
 * state and ends the connection.
 */
package com.framework.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.vending.AcknowledgeListener;
import com.google.vending.BillingConnectionListener;
import com.google.vending.ConsumeListener;
import com.google.vending.InAppSkuCallback;
import com.google.vending.OrderManager;
import com.google.vending.OrderRecord;
import com.google.vending.ProductCache;
import com.google.vending.ProductLoadCallback;
import com.google.vending.PurchaseTask;
import com.google.vending.PurchaseUpdateListener;
import com.google.vending.ServerConfigListener;
import com.google.vending.SingleSkuCallback;
import com.google.vending.SkuDetailsForwarder;
import com.plugin.analytics.AnalyticsControl;
import com.plugins.lib.base.NetWorkHelper;
import com.plugins.lib.base.OnCallBackListener;
import com.plugins.lib.base.SharedPreferencesUtils;
import com.plugins.lib.base.TimerTools;
import com.plugins.lib.base.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePay {
	/**
	 * notifyPayResult treats both RESULT_OK_CODE (0) and RESULT_SUCCESS_CODE (1) as success,
	 * logging "success" for 0 and "success_re" for 1. Any code other than 0, 1 or
	 * RESULT_CANCEL_CODE is a failure, including raw billing response codes passed by
	 * launchBillingFlow.
	 */
	public static int RESULT_SUCCESS_CODE = 1;
	public static int RESULT_FAILED_CODE = -1;
	public static int RESULT_CANCEL_CODE = -2;
	public static int RESULT_ERROR_CODE = -3;
	public static int RESULT_OK_CODE = 0;
	/**
	 * Both counters have next, get and reset methods, and the next methods post-increment. For
	 * example, nextRetry on 0 returns 0 and leaves the counter at 1.
	 */
	public static int retryCounter = 0;
	public static int stepCounter = 0;
	public static int MAX_RETRY_COUNT = 35;
	/**
	 * Each flag is set by the method it guards and stays set until its clear… method, destroy
	 * (initializing, pendingInit) or a setter resets it.
	 */
	public static boolean productsRequesting = false;
	public static boolean initializing = false;
	public static boolean connecting = false;
	public static boolean useCnServer = false;
	public static boolean serverDataRequesting = false;
	public static boolean purchaseRestoring = false;
	public static boolean reconnectNeeded = false;
	public static boolean pendingInit = false;
	/**
	 * Reset to false at each new connection attempt in startBillingConnection.
	 */
	public boolean subsSupported = false;
	public OnPayListener payListener = null;
	public BillingClient billingClient;
	/**
	 * Holds the Activity given to initPaySDK. payForProductWithId and launchBillingFlow cast it to
	 * Activity, and getBillingClient builds the client from it.
	 */
	public static Context mContext;
	/**
	 * Both listeners are bound to this instance, and the billing client built in getBillingClient
	 * reports purchase updates to purchasesUpdatedListener.
	 */
	public BillingClientStateListener billingStateListener = new BillingConnectionListener(this);
	public PurchasesUpdatedListener purchasesUpdatedListener = new PurchaseUpdateListener(this);
	/**
	 * Keyed by shop item id and filled by launchBillingFlow when a flow launches. It is created
	 * lazily in payForProductWithId and set to null by destroy.
	 */
	public static Map<String, Product> products = null;
	/**
	 * Returns RESULT_OK_CODE (0), not RESULT_SUCCESS_CODE, so notifyPayResult can tell the two
	 * success codes apart.
	 */
	public static int getSuccessCode() {
		return RESULT_OK_CODE;
	}

	/**
	 * Passed to TimerTools.startTimer by initPaySDK.
	 */
	public static OnCallBackListener startupTimerCallback = new ProductLoadCallback();

	public static GooglePay instance;

	/**
	 * Lazily creates the singleton. After destroy nulls it, the next call makes a fresh instance
	 * with no billing client and no pay listener.
	 */
	public static GooglePay getInstance() {
		if (instance == null) {
			instance = new GooglePay();
		}
		return instance;
	}

	public static int nextStep() {
		return stepCounter++;
	}

	public static int getStep() {return stepCounter;}

	/**
	 * Parses a purchase's original JSON and resolves its Product, either through the shop item id
	 * inside developerPayload or through the Play product id. Non-consumables are acknowledged and
	 * consumables are consumed. A purchase in state 4 gets no billing call but is still marked
	 * consumed in OrderManager. Any parse error, or a Product that cannot be resolved (the null
	 * dereference is caught), returns before anything is marked.
	 */
	public static void consumePurchase(String originalJson) {
		String purchaseToken;
		String orderId;
		boolean isSub;
		int result;
		try {
			JSONObject jsonObject = new JSONObject(originalJson);
			purchaseToken = jsonObject.getString("purchaseToken");
			// The key later given to markConsumed is the purchase time. This matches the
			// time-keyed OrderManager.findByTime lookups in restorePurchases.
			orderId = jsonObject.getString("purchaseTime");
			int purchaseState = jsonObject.getInt("purchaseState");
			String sku = jsonObject.getString("productId");
			Product product;
			if (jsonObject.has("developerPayload")) {
				String developerPayload = jsonObject.getString("developerPayload");
				// developerPayload itself holds a JSON string, and its shopItemId is the cache
				// key.
				JSONObject sjsonObject = new JSONObject(developerPayload);
				product = ProductCache.findProduct(sjsonObject.getString("shopItemId"));
			} else {
				product = ProductCache.findProductById(sku);
			}
			// isConsumable is true only for type "0", so subscriptions and any other type take the
			// acknowledge path.
			isSub = !product.isConsumable();
			// 原始 JSON 中 purchaseState 为 4 表示待处理订单，此时既不确认也不消耗
			result = purchaseState == 4 ? 2 : 1;
		} catch (Exception e) {
			return;
		}
		GooglePay google = GooglePay.getInstance();
		if (1 == result) {
			if (isSub) {
				AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
				google.getBillingClient().acknowledgePurchase(params, new AcknowledgeListener(google, purchaseToken));
			} else {
				ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
				google.getBillingClient().consumeAsync(consumeParams, new ConsumeListener(google));
			}
		}
		// Runs for pending purchases too, even though no acknowledge or consume was issued for
		// them.
		OrderManager.markConsumed(orderId);
	}

	public static int resetStep() {
		stepCounter = 0;
		return 0;
	}

	/**
	 * Ends the connection before dropping the client reference, and ignores any exception from
	 * endConnection. getInstance still returns the old instance until instance is nulled, so the
	 * instance fields are cleared on that same object.
	 */
	public static void destroy() {
		initializing = false;
		mContext = null;
		pendingInit = false;
		try {
			if (getInstance().billingClient != null) {
				getInstance().billingClient.endConnection();
			}
		} catch (Exception e) {}
		if (products != null) {
			products.clear();
		}
		products = null;
		getInstance().billingClient = null;
		getInstance().payListener = null;
		instance = null;
		ProductCache.destroy();
	}

	public static int nextRetry() {
		return retryCounter++;
	}

	public static int getRetryCount() {
		return retryCounter;
	}

	public static int resetRetry() {
		retryCounter = 0;
		return 0;
	}

	public static int getMaxRetryCount() {
		return MAX_RETRY_COUNT;
	}

	public static String getGoogleLocalData() {
		return ProductCache.getGoogleLocalData();
	}

	/**
	 * Collects subscriptions first, then in-app purchases, keeping only those in PURCHASED state.
	 * The list is empty when no context has been set.
	 */
	public static ArrayList<String> getOwnedProducts() {
		ArrayList<String> str = new ArrayList<>();
		List<Purchase> owns;
		owns = GooglePay.getInstance().queryPurchases(true);
		str.addAll(getOwnedOriginalJsons(owns));
		owns = GooglePay.getInstance().queryPurchases(false);
		str.addAll(getOwnedOriginalJsons(owns));
		return str;
	}

	public static String getServerData() {
		return ProductCache.getServerData();
	}

	public static int getFailedCode() {
		return RESULT_FAILED_CODE;
	}

	/**
	 * mContext must be assigned before startBillingConnection, because getBillingClient builds the
	 * client from it. A null activity is ignored and leaves everything uninitialised.
	 */
	public static void initPaySDK(Activity activity) {
		if (activity == null) {
			return;
		}
		mContext = activity;
		ProductCache.init(mContext);
		TimerTools.startTimer(startupTimerCallback);
		GooglePay.getInstance().startBillingConnection();
		OrderManager.init(mContext);
		OrderManager.uploadPending(mContext);
	}

	/**
	 * Returns false before initPaySDK has set a context.
	 */
	public static boolean inspect(String jsonStr) {
		if (mContext == null) {
			return false;
		}
		return OrderManager.inspect(jsonStr);
	}

	public static int getErrorCode() {
		return RESULT_ERROR_CODE;
	}

	public static int getCancelCode() {
		return RESULT_CANCEL_CODE;
	}

	/**
	 * Sends a one-key JSON object under the "p_event" event. For example, ("step", "1") sends
	 * {"step":"1"}. Errors are swallowed.
	 */
	public static void logPayEvent(String name, String message) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(name, message);
			AnalyticsControl.sendEvent("p_event", jsonObject.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * Logs steps 1 to 3 along the way. An unknown id reports RESULT_FAILED_CODE with "no get
	 * product". The map is created here so that launchBillingFlow can store the product. The
	 * submit event carries the stored purchase count before recordPurchaseSuccess increments it.
	 */
	public static void payForProductWithId(String productId, String scene) {
		if (productId == null || mContext == null) {
			return;
		}
		logPayEvent("step", "1");
		if (products == null) {
			products = new HashMap<>();
		}
		Product product = ProductCache.findProduct(productId);
		if (product == null) {
			GooglePay.getInstance().notifyPayResult(RESULT_FAILED_CODE, "no get product");
			return;
		}
		logPayEvent("step", "2");
		product.setPurchaseScene(scene);
		SkuDetails skuDetails = ProductCache.findSkuDetails(product.getProductId());
		Bundle bundle = product.toBundle(skuDetails);
		int purchaseCount = OrderManager.getPurchaseCount(mContext);
		bundle.putInt("sdk_purchase_count", purchaseCount);
		AnalyticsControl.sendThinkingDataEvent("sdk_purchase_submit", bundle);
		GooglePay ins = GooglePay.getInstance();
		logPayEvent("step", "3");
		((Activity)mContext).runOnUiThread(new PurchaseTask(ins, product));
	}

	public interface SkuDetailsCallback {
		void onSkuDetailsResult(List<SkuDetails> list, int result_code);
	}

	public static void requestOwnOrder(Activity activity, String[] ids) {
		OrderManager.requestOwnOrder(activity, ids);
	}

	/**
	 * Static accessors expose shared flags and instance members. Each clear… method sets its flag
	 * to false and returns false, and each setter returns the value assigned.
	 */
	public static boolean isConnecting() { return connecting; }

	public static boolean setConnecting(boolean connecting) { return GooglePay.connecting = connecting; }

	public static void queryInAppProductsStatic() {
		queryInAppProducts();
	}

	/**
	 * Restores already-owned purchases before asking for in-app SKU details of the cached product
	 * ids.
	 */
	public static void queryInAppProducts() {
		GooglePay.getInstance().restorePurchases();
		logPayEvent("request_google", "3");
		GooglePay.getInstance().querySkuDetails(ProductCache.getInAppProductIds(), BillingClient.SkuType.INAPP, new InAppSkuCallback());
	}

	public static boolean isPurchaseRestoring() { return purchaseRestoring; }

	public static boolean clearPurchaseRestoring() { return purchaseRestoring = false; }

	public static boolean isPendingInit() { return pendingInit; }

	public static boolean clearPendingInit() { return pendingInit = false; }

	public static boolean isReconnectNeeded() { return reconnectNeeded; }

	public static boolean clearReconnectNeeded() { return reconnectNeeded = false; }

	public static boolean clearServerDataRequest() { return serverDataRequesting = false; }

	public static BillingClient getBillingClientOf(GooglePay inst) { return inst.getBillingClient(); }

	public static boolean isProductsRequesting() { return productsRequesting; }

	public static boolean clearProductsRequest() { return productsRequesting = false; }

	public static boolean clearInitializing() { return initializing = false; }

	public static OnPayListener getPayListenerOf(GooglePay inst) { return inst.payListener; }

	public static void startBillingConnectionFor(GooglePay inst) { inst.startBillingConnection(); }

	public static void notifyPayResultFor(GooglePay inst, int resultCode, String purchaseInfo) { inst.notifyPayResult(resultCode, purchaseInfo); }

	public static void launchBillingFlowFor(GooglePay inst, Product product, SkuDetails skuDetails) { inst.launchBillingFlow(product, skuDetails); }

	public static void querySkuDetailsFor(GooglePay inst, List<String> skus, String skuType, SkuDetailsCallback callback) { inst.querySkuDetails(skus, skuType, callback); }

	public static boolean isSubsSupportedOf(GooglePay inst) { return inst.subsSupported; }

	public static boolean setSubsSupported(GooglePay inst, boolean subsSupported) { return inst.subsSupported = subsSupported; }

	/**
	 * Ignored while a request is in flight, because productsRequesting stays true until
	 * clearProductsRequest. When the client is not ready, it sets pendingInit and starts the
	 * connection instead of querying. startBillingConnection does nothing if initializing is
	 * already set.
	 */
	public static void requestGoogleProducts(List<Product> list, String items) {
		if (productsRequesting) {
			return;
		}
		productsRequesting = true;
		logPayEvent("request_google", "1");
		ProductCache.cacheProducts(list);
		ProductCache.group = items;
		BillingClient billingClient = GooglePay.getInstance().getBillingClient();
		if (!billingClient.isReady()) {
			logPayEvent("request_google", "2.1");
			pendingInit = true;
			GooglePay.getInstance().startBillingConnection();
		} else {
			logPayEvent("request_google", "2");
			queryInAppProducts();
		}
	}

	/**
	 * Ignored while serverDataRequesting is set. It posts {"_cloudApiVersion":4} to the
	 * "url_product" config URL, or to "url_product_debug" after useCnServer() has been called.
	 */
	public static void requestServerData() {
		if (serverDataRequesting) {
			return;
		}
		serverDataRequesting = true;
		logPayEvent("request_server", "start");
		JSONObject params = new JSONObject();
		try {
			params.put("_cloudApiVersion", 4);
		} catch (Exception e) {

		}
		String url = Tools.getConfigUrl(mContext, "url_product");
		if (useCnServer) {
			url = Tools.getConfigUrl(mContext, "url_product_debug");
		}
		url = NetWorkHelper.logUrl(url);
		NetWorkHelper.makeHttpPostRequest(mContext, url, params, new ServerConfigListener());
	}

	public static void setPayListener(OnPayListener listener) {
		GooglePay.getInstance().payListener = listener;
	}

	/**
	 * Looks the product up by shop item id, the key launchBillingFlow stores under, but builds the
	 * subscriptions page URL from the Play product id and package name.
	 */
	public static void skipGooglePlayDetail(String productId) {
		Product product = products.get(productId);
		if (product != null) {
			Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions?sku=" +
					product.getProductId() + "&package=" + mContext.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Reports only PURCHASED subscriptions, and only when a pay listener is registered.
	 */
	@Deprecated
	public static void querySubsProducts(ArrayList<String> productIds) {
		ArrayList owns = new ArrayList<>();
		if (GooglePay.getInstance().payListener != null) {
			owns.addAll(GooglePay.getInstance().queryPurchases(true));
			GooglePay.getInstance().payListener.onQuerySubsProducts(owns);
		}
	}

	public static boolean supportSubs() {
		return GooglePay.getInstance().subsSupported;
	}

	public static void useCnServer() {
		useCnServer = true;
	}

	public static Context getContext() {
		return mContext;
	}

	public static Map getProducts() {
		return products;
	}

	public static GooglePay getGooglePayInstance() {
		return GooglePay.getInstance();
	}

	public static OnPayListener getCurrentPayListener() {
		return GooglePay.getInstance().payListener;
	}

	/**
	 * Returns at once if the client is ready. The initializing flag blocks a second
	 * startConnection until destroy or clearInitializing resets it. Each attempt marks
	 * purchaseRestoring and reconnectNeeded and clears connecting and subsSupported.
	 */
	public final void startBillingConnection() {
		if (getBillingClient().isReady()) {
			return;
		}
		if (!initializing) {
			subsSupported = false;
			GooglePay.initializing = true;
			logPayEvent("init_google", "start");
			purchaseRestoring = true;
			reconnectNeeded = true;
			connecting = false;
			getBillingClient().startConnection(this.billingStateListener);
		}
	}

	/**
	 * Does nothing without a listener. Codes 0 and 1 call onPaySuccess with the info unchanged.
	 * Any other code logs an error, replacing null info with "unknown error", then calls
	 * onPayCancel for -2 or onPayFailed otherwise. For example, ITEM_ALREADY_OWNED from
	 * launchBillingFlow arrives as its raw code and ends in onPayFailed.
	 */
	public final void notifyPayResult(int resultCode, String purchaseInfo) {
		if (payListener == null) {
			return;
		}
		if (resultCode == RESULT_OK_CODE || resultCode == RESULT_SUCCESS_CODE) {
			payListener.onPaySuccess(purchaseInfo);
			if (getSuccessCode() == resultCode) {
				logPayEvent("success", "success");
			} else {
				logPayEvent("success", "success_re");
			}
			return;
		}

		String s = purchaseInfo;
		if (purchaseInfo == null) {
			s = "unknown error";
		}
		logPayEvent("error", s);

		if (resultCode == RESULT_CANCEL_CODE) {
			payListener.onPayCancel();
			return;
		}
		payListener.onPayFailed(s);
	}

	/**
	 * Asynchronous query whose reply is routed through SkuDetailsForwarder to the given callback.
	 */
	public final void querySkuDetails(List<String> skus, String skuType, SkuDetailsCallback callback) {
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
		getBillingClient().querySkuDetailsAsync(params, new SkuDetailsForwarder(this, callback));
	}

	/**
	 * Goes over every PURCHASED subscription and in-app purchase. When the original JSON contains
	 * "acknowledged", the purchase info comes from the stored order found by purchase time, or, if
	 * none is stored, from the cached product matching the first SKU. Not-yet-consumed orders are
	 * reported with RESULT_SUCCESS_CODE, and consumed but unacknowledged ones are consumed.
	 * Otherwise the purchase is consumed if marked consumed, and its stored order is reported when
	 * its status is 0.
	 */
	public final void restorePurchases() {
		List<Purchase> purchases = queryPurchases(true);
		// Relies on queryPurchases returning a new mutable list.
		purchases.addAll(queryPurchases(false));
		for (int j = 0; j < purchases.size(); j++) {
			Purchase purchase = purchases.get(j);
			String purchaseInfo = purchase.getOriginalJson();
			if (purchaseInfo.contains("acknowledged")) {
				OrderRecord record = OrderManager.findByTime(purchase.getPurchaseTime());
				if (record == null) {
					// Only the first SKU of a purchase is matched against the cached catalogue.
					String productId = purchase.getSkus().get(0);
					for (String key : ProductCache.products.keySet()) {
						Product product = ProductCache.products.get(key);
						if (productId.equals(product.getProductId())) {
							SkuDetails skuDetails = ProductCache.findSkuDetails(productId);
							purchaseInfo = OrderManager.attachProductInfo(product, purchaseInfo, skuDetails);
							break;
						}
					}
				} else {
					purchaseInfo = record.json.toString();
				}
				if (!OrderManager.isConsumed(purchaseInfo)) {
					notifyPayResult(RESULT_SUCCESS_CODE, purchaseInfo);
				} else {
					if (!purchase.isAcknowledged()) {
						consumePurchase(purchaseInfo);
					}
				}
			} else {
				if (OrderManager.isConsumed(purchase.getOriginalJson())) {
					try {
						consumePurchase(purchase.getOriginalJson());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				OrderRecord orderRecord = OrderManager.findByTime(purchase.getPurchaseTime());
				if (orderRecord.status == 0) {
					notifyPayResult(RESULT_SUCCESS_CODE, orderRecord.json.toString());
				}
			}
		}
	}

	/**
	 * Logs steps 6 and 7 around the launch call. A successful launch only opens the purchase UI,
	 * so the product is remembered by shop item id and the outcome arrives later through
	 * purchasesUpdatedListener. USER_CANCELED becomes RESULT_CANCEL_CODE, and every other code is
	 * passed to notifyPayResult unchanged.
	 */
	public final void launchBillingFlow(Product product, SkuDetails skuDetails) {
		logPayEvent("step", "6");
		BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
		int responseCode = getBillingClient().launchBillingFlow((Activity)mContext, flowParams).getResponseCode();
		logPayEvent("step", "7");
		if (responseCode == BillingClient.BillingResponseCode.OK) {
			products.put(product.getShopItemId(), product);
		} else {
			String s = "";
			// Codes without a case leave the message empty, and notifyPayResult passes that empty
			// string to onPayFailed.
			switch (responseCode) {
				case BillingClient.BillingResponseCode.USER_CANCELED:
					s = "User pressed back or canceled a dialog";
					break;
				case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
					s = "Network connection is down";
					break;
				case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
					s = "Billing API version is not supported for the type requested";
					break;
				case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
					s = "Requested product is not available for purchase";
					break;
				case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
					s = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
					break;
				case BillingClient.BillingResponseCode.ERROR:
					s = "Fatal error during the API action";
					break;
				case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
					s = "Failure to purchase since item is already owned";
					break;
			}
			if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
				notifyPayResult(RESULT_CANCEL_CODE, s);
			} else {
				notifyPayResult(responseCode, s);
			}
		}
	}

	/**
	 * Uses the synchronous queryPurchases for the chosen SKU type and keeps only PURCHASED
	 * entries, so pending purchases are left out. Without a context it returns an empty list
	 * without touching the client.
	 */
	public final List<Purchase> queryPurchases(boolean isSubs) {
		List<Purchase> oks = new ArrayList<>();
		if (mContext == null) {
			return oks;
		}
		Purchase.PurchasesResult purchasesResult = getBillingClient().queryPurchases(isSubs ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
		List<Purchase> list = purchasesResult.getPurchasesList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Purchase purchase = list.get(i);
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					oks.add(purchase);
				}
			}
		}
		return oks;
	}

	/**
	 * Builds the client lazily from mContext with pending purchases enabled. After destroy it is
	 * rebuilt on the next call.
	 */
	public final BillingClient getBillingClient() {
		if (billingClient == null) {
			billingClient = BillingClient.newBuilder(mContext)
					.setListener(purchasesUpdatedListener).enablePendingPurchases().build();
		}
		return billingClient;
	}

	/**
	 * Returns each purchase's original JSON. JSON without a developerPayload key gets product info
	 * attached from the cached product matching the first SKU. If the lookup throws, the JSON is
	 * kept unchanged, and a null list gives an empty result.
	 */
	public static ArrayList<String> getOwnedOriginalJsons(List<Purchase> purchases) {
		ArrayList<String> list = new ArrayList<>();
		if (purchases != null) {
			for (int i = 0; i < purchases.size(); i++) {
				Purchase purchase = purchases.get(i);
				String originalJson = purchase.getOriginalJson();
				if (!originalJson.contains("developerPayload")) {
					try {
						for (String key : ProductCache.products.keySet()) {
							Product product = ProductCache.products.get(key);

							if (purchase.getSkus().get(0).equals(product.getProductId())) {
								SkuDetails skuDetails = ProductCache.findSkuDetails(product.getProductId());
								originalJson = OrderManager.attachProductInfo(product, originalJson, skuDetails);
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				list.add(originalJson);
			}
		}
		return list;
	}

	/**
	 * Launches directly when SkuDetails are cached. Otherwise it queries that single SKU, using
	 * SUBS for type "2" and INAPP for any other type, and continues in SingleSkuCallback. Any
	 * exception reports RESULT_FAILED_CODE with "pay failed".
	 */
	public static void purchaseProduct(GooglePay inst, Product item) {
		try {
			SkuDetails sku = ProductCache.findSkuDetails(item.getProductId());
			if (sku == null) {
				ArrayList<String> skus = new ArrayList<>();
				skus.add(item.getProductId());
				String skuType = item.isSubscription() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
				inst.querySkuDetails(skus, skuType, new SingleSkuCallback(inst, item));
			} else {
				inst.launchBillingFlow(item, sku);
			}
		} catch (Exception e) {
			inst.notifyPayResult(RESULT_FAILED_CODE, "pay failed");
		}
	}

	/**
	 * Adds one to the OrderManager purchase count and adds the USD price to a float total in the
	 * "user" preferences. For example, a stored 4.99 plus a 9.99 product saves about 14.98. It
	 * then sends the success event and user properties. Exceptions are swallowed, so a failure
	 * after apply leaves the preferences updated while analytics are not sent.
	 */
	public static void recordPurchaseSuccess(Product product) {
		if (product != null) {
			try {
				int count = OrderManager.getPurchaseCount(mContext);
				count++;
				SharedPreferencesUtils userSPU = new SharedPreferencesUtils(mContext, "user");
				float usd = userSPU.get("sdk_purchase_total", 0f);
				BigDecimal bigDecimal = new BigDecimal(product.getPrice());
				usd += bigDecimal.floatValue();
				userSPU.put("sdk_purchase_total", usd);
				userSPU.put("sdk_purchase_count", count);
				userSPU.apply();
				SkuDetails skuDetails = ProductCache.findSkuDetails(product.getProductId());
				Bundle bundle = product.toBundle(skuDetails);
				bundle.putInt("sdk_purchase_count", count);
				AnalyticsControl.sendThinkingDataEvent("sdk_purchase_success", bundle);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("sdk_purchase_sum", Float.valueOf(usd));
				jsonObject.put("sdk_purchase_count", count);
				AnalyticsControl.setUserProperties(mContext, jsonObject);

			} catch (Exception e) {
			}
		}
	}
}

/*
 * Holds one catalogue entry parsed from server JSON and builds analytics bundles from it. Price
 * and currency come from the store's SkuDetails when available, falling back to the configured USD
 * price.
 */
package com.framework.pay;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;

import java.math.BigDecimal;

import org.json.JSONObject;

public class Product {
	public String name = "";
	public String productId = "";
	/**
	 * Read from the "consumable" key: "0" means consumable, "2" means subscription, and any other
	 * value is neither.
	 */
	public String purchaseType = "";
	public String shopItemId = "";
	public double price = 0;
	public String purchaseScene = "unknown";

	public Product(JSONObject jsonObject) {
		parseFields(jsonObject);
	}

	/**
	 * sdk_purchase_type is "true" only for subscriptions. The local price and currency come from
	 * SkuDetails when present.
	 */
	public Bundle toBundle(SkuDetails skuDetails) {
		Bundle bundle = new Bundle();
		bundle.putString("sdk_product_id", productId);
		bundle.putString("sdk_purchase_scene", purchaseScene);
		bundle.putString("sdk_purchase_type", "2".equals(purchaseType) ? "true" : "false");
		bundle.putString("sdk_currency_code", getCurrencyCode(skuDetails));
		bundle.putFloat("sdk_product_price", getPriceAmount(skuDetails));
		bundle.putFloat("sdk_product_price_usd", new BigDecimal(price).floatValue());
		return bundle;
	}

	/**
	 * Converts micros to units. For example, 990000 micros gives 0.99. Null details or zero micros
	 * fall back to the USD price.
	 */
	public float getPriceAmount(SkuDetails skuDetails) {
		if (skuDetails != null) {
			long micros = skuDetails.getPriceAmountMicros();
			if (micros != 0) {
				return micros / 1000000f;
			}
		}
		return new BigDecimal(price).floatValue();
	}

	public String getCurrencyCode(SkuDetails skuDetails) {
		if (skuDetails != null) {
			String currencyCode = skuDetails.getPriceCurrencyCode();
			if (!TextUtils.isEmpty(currencyCode)) {
				return currencyCode;
			}
		}
		// Used when details are null or carry an empty currency code.
		return "usd";
	}

	public String getName() { return name; }

	public String getProductId() { return productId; }

	public String getPurchaseType() { return purchaseType; }

	public double getPrice() { return price; }

	public String getShopItemId() { return shopItemId; }

	public boolean isConsumable() { return "0".equals(purchaseType);  }

	public boolean isSubscription() { return "2".equals(purchaseType); }

	/**
	 * Each key is read independently, so a missing or malformed key leaves that field at its
	 * default. The Play product id comes from "payId".
	 */
	public void parseFields(JSONObject jsonObject) {
		try {
			name = jsonObject.getString("name");
		} catch (Exception e) {

		}
		try {
			productId = jsonObject.getString("payId");
		} catch (Exception e) {

		}
		try {
			purchaseType = jsonObject.getString("consumable");
		} catch (Exception e) {

		}
		try {
			shopItemId = jsonObject.getString("shopItemId");
		} catch (Exception e) {

		}
		try {
			price = jsonObject.getDouble("price");
		} catch (Exception e) {

		}
	}

	public void setPurchaseScene(String scene) {
		this.purchaseScene = scene;
	}
}

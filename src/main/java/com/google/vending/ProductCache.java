/*
 * Static cache of catalog products keyed by shop item ID and of billing SKU details keyed by SKU.
 * It also holds the last server config string, which is saved to a file under the app's files
 * directory. init must run before any other call, because it creates both maps and stores the
 * context used for file paths. destroy nulls the maps, so init must run again before they are
 * used. The purchase and product-query listeners read these maps to match purchases to products
 * and to report SKU details.
 */
package com.google.vending;

import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.framework.pay.Product;
import com.plugins.lib.base.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductCache
{
    public static Context mContext;
    public static Map<String, Product> products;
    public static Map<String, SkuDetails> skuDetails;
    /**
     * Starts as "-1". attachProductInfo copies it into each order's developer payload.
     */
    public static String group;
    public static String serverData;
    
    static {
        ProductCache.serverData = "";
        ProductCache.group = "-1";
    }
    
    /**
     * Null lists and null entries are skipped. A later detail with the same SKU replaces the
     * earlier one, so repeated queries refresh entries rather than duplicating them.
     */
    public static void cacheSkuDetails(final List<SkuDetails> list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); ++i) {
            final SkuDetails skuDetails = list.get(i);
            if (skuDetails != null) {
                ProductCache.skuDetails.put(skuDetails.getSku(), skuDetails);
            }
        }
    }
    
    /**
     * Keyed by shop item ID, so a later product with the same shop item ID replaces the earlier
     * one.
     */
    public static void cacheProducts(final List<Product> list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); ++i) {
            final Product product = list.get(i);
            if (product != null) {
                ProductCache.products.put(product.getShopItemId(), product);
            }
        }
    }
    
    /**
     * Keeps the value in memory and writes it to disk, so ServerConfigListener can fall back to it
     * when a later request fails.
     */
    public static void saveServerData(final String serverData) {
        ProductCache.serverData = serverData;
        FileHelper.writeFile(mContext.getFilesDir().getPath() + "/2.dat", ProductCache.serverData);
    }
    
    public static void destroy() {
        if (ProductCache.products != null) {
            ProductCache.products.clear();
            ProductCache.products = null;
        }
        if (ProductCache.skuDetails != null) {
            ProductCache.skuDetails.clear();
            ProductCache.skuDetails = null;
        }
    }
    
    /**
     * Replaces the in-memory value with the file contents. ServerConfigListener calls this on a
     * failed request before passing the value along.
     */
    public static void loadServerData() {
        ProductCache.serverData = FileHelper.readFile(mContext.getFilesDir().getPath() + "/2.dat");
    }
    
    /**
     * Serialises each cached SKU's original JSON into one array string. Entries whose JSON cannot
     * be parsed are left out.
     */
    public static String getGoogleLocalData() {
        final JSONArray array = new JSONArray();
        for (final SkuDetails skuDetails : ProductCache.skuDetails.values()) {
            try {
                array.put(new JSONObject(skuDetails.getOriginalJson()));
            }
            catch (final Exception exception) {}
        }
        return array.toString();
    }
    
    public static void init(final Context context) {
        ProductCache.products = new HashMap<String, Product>();
        ProductCache.skuDetails = new HashMap<String, SkuDetails>();
        // init also resets the server data to empty, so loadServerData is needed to get the saved
        // copy back.
        ProductCache.serverData = "";
        ProductCache.mContext = context;
    }
    
    public static String getServerData() {
        return ProductCache.serverData;
    }
    
    public static String getGroup() {
        return ProductCache.group;
    }
    
    public static Product findProduct(final String shopItemId) {
        return ProductCache.products.get(shopItemId);
    }
    
    /**
     * Linear scan that matches the billing product ID rather than the shop item ID. It returns the
     * first match in map iteration order, or null when nothing matches.
     */
    public static Product findProductById(final String productId) {
        for (final Product product : ProductCache.products.values()) {
            if (productId.equals(product.getProductId())) {
                return product;
            }
        }
        return null;
    }
    
    public static SkuDetails findSkuDetails(final String productId) {
        return ProductCache.skuDetails.get(productId);
    }
    
    /**
     * Splits the catalog by isSubscription so the in-app and subscription SKU queries each ask
     * only for their own IDs. The list order follows the HashMap and is not stable.
     */
    public static List<String> getInAppProductIds() {
        final ArrayList<String> list = new ArrayList<String>();
        for (final Product product : ProductCache.products.values()) {
            if (!product.isSubscription()) {
                list.add(product.getProductId());
            }
        }
        return list;
    }
    
    public static List<String> getSubProductIds() {
        final ArrayList<String> list = new ArrayList<String>();
        for (final Product product : ProductCache.products.values()) {
            if (product.isSubscription()) {
                list.add(product.getProductId());
            }
        }
        return list;
    }
}

/*
 * Connects the game's script layer to the GooglePay billing wrapper. Script calls these static
 * methods, and they forward each request to GooglePay. Results come back through the one
 * OnPayListener that setPayLisenter registers, and each is posted to the GL thread, where
 * Cocos2dxJavascriptJavaBridge.evalString calls a payManager callback in script. Static fields
 * keep state between calls: the raw server shop config, the products and group index parsed from
 * it, and the last localized price list. setPayLisenter has to run before any request whose answer
 * should reach script.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;

import com.framework.pay.GooglePay;
import com.framework.pay.OnPayListener;
import com.framework.pay.Product;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayBridge {
    /**
     * Raw config JSON from the last onSeverConfigDataSuccess. It stays "" until that callback
     * fires, and setProductList parses it.
     */
    public static String resultData="";
    public static int payListenerFuncId = -1;
    /**
     * Products taken from the "inAppProductInfo" array of resultData by setProductList.
     * getShopMoneyLocal falls back to this list when it cannot parse its own input.
     */
    public static ArrayList<Product> shopProductList = new ArrayList<>();
    /**
     * The "groupIndex" value read from resultData by setProductList. It stays "-1" until that read
     * succeeds.
     */
    public static String shopGroupIndex = "-1";
    /**
     * Products read from the bundled shop.json asset by readLoaclProduct.
     */
    public static ArrayList<Product> loaclProductList=new ArrayList<>();
    /**
     * String form of the last non-empty price list delivered to onRequestProducts, or "" before
     * one arrives.
     */
    public static String localMoneyStr="";

    public GooglePayBridge() {
    }

    /**
     * Lines are joined with no separator, which is harmless for JSON because line breaks there are
     * only whitespace. On an IOException, such as a missing asset, the stack trace is printed and
     * whatever was read so far is returned, possibly "". The caller's JSON parse then fails
     * instead.
     */
    public static String getJson(String fileName, Context context){
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        //获取assets资源管理器
        AssetManager assetManager = context.getAssets();
        //通过管理器打开文件并读取
        try (BufferedReader bf = new BufferedReader(new
                InputStreamReader(assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null){
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static String getMoneyLocalData() {
        return localMoneyStr;
    }

    /**
     * Returns at once. A new thread schedules a Timer task for 3000 ms later, and that task
     * queries unconsumed purchases off the UI thread, then posts the result to script on the GL
     * thread.
     */
    public static void getOwnedProducts() {//查询已购买订单
        new Thread(new Runnable() {
            @Override
            public void run() {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        final ArrayList list = GooglePay.getOwnedProducts();
                        Log.i("未消耗定单数量", "run: " + list.toString());
                        AppActivity.app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list's toString is inserted as raw script source, so [a, b]
                                // becomes getOwnedProductsCallBack([a, b]). An empty list inserts
                                // nothing, so script gets the call with no argument rather than
                                // [].
                                if(!list.isEmpty()){
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.getOwnedProductsCallBack(%s)", list.toString()));
                                }else {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.getOwnedProductsCallBack(%s)", ""));
                                }
                            }
                        });
                    }
                }, 3000);
            }
        }).start();
    }
    /**
     * Returns the cached server config, or "" before onSeverConfigDataSuccess has fired.
     */
    public static String getServerConfigData() {
        return resultData;
    }

    /**
     * Only starts the request and always returns "". The data arrives later through
     * onSeverConfigDataSuccess.
     */
    public static String getSeverShopConfig(){
        GooglePay.requestServerData();
        return "";
    }

    /**
     * Parses list as a JSON array of products and asks Google for their store details under
     * groupIndex. If parsing throws, resultData is checked: when it is not "", the server products
     * replace the list, otherwise the items parsed before the failure are kept. In every failure
     * case the group index becomes shopGroupIndex. Example: "[{..},{..}]" sends two products with
     * the given index, while "bad" with no server config sends an empty list with "-1".
     */
    public static void getShopMoneyLocal(String list,String groupIndex) throws JSONException {
        ArrayList<Product> productList=new ArrayList<>();//拿到配置
        String groupindex=groupIndex;
        try {
            JSONArray json=new JSONArray(list);
            for(int j=0;j<json.length();j++){
                JSONObject item=json.getJSONObject(j);
                Product productInfoItem=new Product(item);
                productList.add(productInfoItem);
            }
        } catch (Exception e) {
            if (resultData != "") {
                // The server config is parsed only the first time it is needed; later failures
                // reuse the cached list.
                if (shopProductList.size() == 0){
                    setProductList();
                }
                productList = shopProductList;
            }
             groupindex=shopGroupIndex;
        }
        GooglePay.requestGoogleProducts(productList,groupindex);// 向google请求商品信息
    }

    /**
     * useCnServer runs before initPaySDK. context must be an Activity or the cast throws
     * ClassCastException, and a null isCnServer throws NullPointerException when it is unboxed.
     */
    public static void initPaySdk(Context context,Boolean isCnServer) {
        if (isCnServer) useCnServer();
        GooglePay.initPaySDK((Activity) context);
    }

    public static boolean isSupportSubs() {
        return GooglePay.supportSubs();
    }

    public static void onDestroy() {
        GooglePay.destroy();
    }

    /**
     * Only shopName and productID are read. A null shopName, or JSON without "shopItemId", sends a
     * null item id. Invalid JSON throws before payForProductWithId, so no purchase starts and the
     * exception is swallowed.
     */
    public static void purchaseProductWithIndentifier(String shopName,String str1,String str2,String str3,String str4,String productID) {
        String shopItemId = null;
        try {
            if (null != shopName) {
                JSONObject json2=new JSONObject(shopName);
                if (json2.has("shopItemId")){
                    shopItemId = json2.getString("shopItemId");
                }
            }
            GooglePay.payForProductWithId(shopItemId, productID);
        } catch (Exception e) {
        }
    }

    /**
     * String.split drops trailing empty strings, so "a;b" and "a;b;" both give [a, b], while ""
     * gives one empty id. Results come back through onQuerySubsProducts.
     */
    public static void querySubsProducts(String list) {
        String[] str = list.split(";");
        ArrayList<String> list_array = new ArrayList<>();
        for (int i=0;i<str.length;i++) {
            list_array.add(str[i]);
        }
        GooglePay.querySubsProducts(list_array);
    }

    public static void readLoaclProduct(Context context) {
        // The list is cleared first, so a missing or malformed shop.json leaves it empty or
        // holding only the items parsed before the error.
        loaclProductList.clear();
        try {
            String json= getJson("shop.json",context);// 从本地配置中拿谷歌id
            JSONArray jsonArray=new JSONArray(json);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject item=jsonArray.getJSONObject(i);
                Product productInfoItem=new Product(item);
                loaclProductList.add(productInfoItem);
            }
        } catch (Exception e) {
        }
    }

    public static void requestServerData() {
        GooglePay.requestServerData();
    }

    /**
     * Each callback turns its result into a script call and posts it with runOnGLThread. The
     * failure callbacks and the upload callbacks do nothing.
     */
    public static void setPayLisenter() {
        GooglePay.setPayListener(new OnPayListener() {
            @Override
            public void onSeverConfigDataSuccess(final String result) {
               try {
                   Log.e("ContentValues", "onConfigData: " + result);
                   // Cached before script is notified, so getServerConfigData and setProductList
                   // can read it from inside the script callback.
                   resultData = result;
                   // quote turns the JSON into a string literal, so script receives text to parse:
                   // {"a":1} becomes "{\"a\":1}".
                   final String resultValue =  JSONObject.quote(result);
                   AppActivity.app.runOnGLThread(new Runnable() {
                       @Override
                       public void run() {
                           Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.onSeverShopConfigCallback(%s)", resultValue));
                       }
                   });
               }catch (Exception e){
               }
            }
            @Override
            public void onSeverConfigDataFailed(String errorCode, String errorMessage) {
            }
            @Override
            public void onPaySuccess(final String data) {
                Log.i("ContentValues", "onPaySuccess: " + data);
               try {
                   AppActivity.app.runOnGLThread(new Runnable() {
                       @Override
                       public void run() {
                           // data is inserted unquoted, so it has to be valid script source, such
                           // as a JSON object, and it arrives as a value.
                           Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.paySuccessfulCallback(%s)", data));
                       }
                   });
               }catch (Exception e){

               }
            }
            @Override
            public void onPayFailed(String error) {
                Log.i("ContentValues", "onPayFailed: ");
                try {
                    // Quoted so that any error text reaches script as a string literal.
                    final String resultValue =  JSONObject.quote(error);
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.payFailedCallback(%s)", resultValue));
                        }
                    });
                }catch (Exception e){
                }
            }
            @Override
            public void onPayCancel() {
                   try {
                       AppActivity.app.runOnGLThread(new Runnable() {
                           @Override
                           public void run() {
                               // Script always receives the fixed string "payCancel".
                               Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.payCancelCallback(%s)", "\"payCancel\""));
                           }
                       });
                   }catch (Exception e){
                   }
            }
            @Override
            public void onQuerySubsProducts(ArrayList list) {
                try {
                    // The list's toString, for example "[x, y]", is quoted and so arrives as one
                    // string.
                    final String resultValue=JSONObject.quote(list.toString());
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.onSeverSubsData(%s)", resultValue));
                        }
                    });

                }catch (Exception e){

                }
            }
            @Override
            public void onOrderUploadedFailed() {
            }
            @Override
            public void onOrderUploaded() {
            }
            @Override
            public void onRequestProducts(ArrayList<String> list) {
                // An empty list keeps the previously cached prices but is still forwarded to
                // script.
                if (list.size() > 0){
                    localMoneyStr = list.toString();// 谷歌id对应的本地化货币
                }
                try {
                    final String resultvalue=list.toString();

                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Inserted raw, so script receives the list's toString as source, for
                            // example [p1, p2].
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun.SDKManager.payManager.loadProductsCallback(%s)",resultvalue));
                        }
                    });

                }catch (Exception e){

                }
            }
        });
    }

    /**
     * data is passed to consumePurchase even when parsing it throws. identifier is not read.
     */
    public static void setPayProcessComplete(String data,String identifier) {
        try {
            JSONObject json= new JSONObject(data);
            String token=json.getString("purchaseToken");
            String time= json.getString("purchaseTime");
        } catch (Exception e) {
        }
        GooglePay.consumePurchase(data);
    }
    /**
     * resultData must hold "groupIndex" and an "inAppProductInfo" array. If parsing fails partway,
     * the list keeps the items added before the error, and shopGroupIndex is updated only if
     * "groupIndex" was read first.
     */
    public static void setProductList(){
        shopProductList.clear();
        try {
            JSONObject json1 = new JSONObject(resultData);
            shopGroupIndex = json1.getString("groupIndex");
            JSONArray json = new JSONArray(json1.getString("inAppProductInfo"));
            for(int j=0;j<json.length();j++){
                JSONObject item=json.getJSONObject(j);
                Product productInfoItem=new Product(item);
                shopProductList.add(productInfoItem);
            }
        }catch (Exception e){
        }
    }
    public static void useCnServer() {
        GooglePay.useCnServer();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}

/*
 * Drives the GooglePayBridge calls that JS makes, against a running AppActivity, a local
 * HttpServer and PaidBillingClient in place of Play. Each test starts the server and a fresh
 * activity, calls the bridge, and checks three outputs: the JS strings logged under
 * Cocos2dxJavascriptJavaBridge, the bodies posted to the server by path, and the orders kept in
 * l.dat or OrderManager. Results that cross the main looper, such as purchase updates, are waited
 * for with await. Static state in GooglePay and its caches persists across steps, so restart and
 * payWithPlay reset the activity or install a ready client.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.framework.pay.GooglePay;
import com.framework.pay.OnPayListener;
import com.google.vending.OrderManager;
import com.google.vending.OrderRecord;
import com.google.vending.ProductCache;
import com.plugins.lib.base.FileHelper;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The pay jobs as JS calls them once AppActivity has started; a test HttpServer is the game's server. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayBridgeTest {
    /**
     * Answer to paths ending in /product: group 5 and one coins product with shopItemId 2001 and
     * payId com.game.coins, which later checks look up in ProductCache.
     */
    static final String CONFIG = "{\"groupIndex\":\"5\",\"inAppProductInfo\":\"[{\\\"name\\\":\\\"coins\\\","
            + "\\\"payId\\\":\\\"com.game.coins\\\",\\\"consumable\\\":\\\"0\\\",\\\"shopItemId\\\":\\\"2001\\\",\\\"price\\\":1.99}]\"}";
    /**
     * Last request body per path; the server's handler thread writes it while the test thread
     * reads it.
     */
    final Map<String, String> posted = new ConcurrentHashMap<>();
    /**
     * Listener calls recorded by hear as the method name plus its arguments, for example
     * onRequestOwnProducts[{"code":0}].
     */
    final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    HttpServer server;
    ActivityController<AppActivity> controller;
    PaidBillingClient paid;

    @Before
    public void start() throws Exception {
        // Fixed port, because the pay code must find the server where it posts; tests then read
        // the posted bodies by path, such as /product, /order and /own.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            posted.put(path, new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // Paths ending in /product, including /debug/product, get CONFIG; every other path
            // gets {"code":0}.
            byte[] answer = (path.endsWith("/product") ? CONFIG : "{\"code\":0}").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Cleared before the activity starts, so the log checks only see what this test produced.
        ShadowLog.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void stop() {
        controller.destroy();
        server.stop(0);
        // useCnServer is static, so it is reset here; otherwise the debug server chosen in one
        // test would carry into the next.
        GooglePay.useCnServer = false;
    }

    /**
     * Destroys the activity and starts a new one, so anything read at start, such as l.dat, is
     * read again.
     */
    void restart() {
        controller.destroy();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Swaps GooglePay's billing client for a PaidBillingClient and connects it. Its
     * startConnection answers OK at once, so the client is ready before this returns.
     */
    void payWithPlay() {
        paid = new PaidBillingClient();
        GooglePay.getInstance().billingClient = paid;
        GooglePay.getInstance().startBillingConnection();
    }

    String shop() {
        return GooglePayBridge.getJson("shop.json", controller.get());
    }

    /**
     * Orders saved by the pay code, held as JSON text in the activity's files directory.
     */
    String lDat() {
        return FileHelper.readFile(controller.get().getFilesDir() + "/l.dat");
    }

    /** Records the pay listener's calls, in place of the bridge's. */
    void hear() {
        GooglePay.setPayListener((OnPayListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {OnPayListener.class}, (p, m, a) -> heard.add(m.getName() + Arrays.toString(a))));
    }

    static List<String> js() {
        List<String> list = new ArrayList<>();
        ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").forEach(log -> list.add(log.msg));
        return list;
    }

    static boolean js(String part) {
        return js().stream().anyMatch(msg -> msg.contains(part));
    }

    /**
     * Polls up to 500 times, each a 10 ms sleep plus a main looper idle, so about 5 seconds pass
     * before the final assertion fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Buys shopItemId through the bridge with the paid client and returns the order JS got. */
    JSONObject buy(String shopItemId, String sku, long time) throws Exception {
        // One purchase in state 0 with order id GPA.<time> and token tokGPA.<time>. It is
        // delivered once the billing flow's posted callback runs.
        paid.bought = List.of(PaidBillingClient.purchase("GPA." + time, sku, time, 0));
        GooglePayBridge.purchaseProductWithIndentifier("{\"shopItemId\":\"" + shopItemId + "\"}", "", "", "", "", "shop");
        await(() -> js("GPA." + time));
        // Takes the first JS call that names the order and parses the JSON between its first '('
        // and its last ')'.
        String call = js().stream().filter(msg -> msg.contains("GPA." + time)).findFirst().get();
        assertTrue(call, call.startsWith("cc.talefun.SDKManager.payManager.paySuccessfulCallback({"));
        return new JSONObject(call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')));
    }

    @Test
    public void serverConfigReachesJsAndIsCachedForWhenTheServerIsDown() throws Exception {
        GooglePayBridge.getSeverShopConfig();
        await(() -> js("onSeverShopConfigCallback(" + JSONObject.quote(CONFIG) + ")"));
        assertEquals("{\"_cloudApiVersion\":4}", posted.get("/product"));
        assertEquals(CONFIG, GooglePayBridge.getServerConfigData());

        // With the server down and the activity restarted, requestServerData fails. The listener
        // still gets the cached CONFIG as its first argument, so the cache outlives the restart.
        server.stop(0);
        restart();
        hear();
        GooglePayBridge.requestServerData();
        await(() -> heard.size() == 1);
        assertTrue(heard.get(0), heard.get(0).startsWith("onSeverConfigDataFailed[" + CONFIG + ", "));
        assertEquals(CONFIG, GooglePay.getServerData());
    }

    @Test
    public void shopListIsCachedAndSentToGoogleOrTakenFromTheServerConfig() throws Exception {
        // Reads AssetManager's internal reference count; since it is unchanged after the call,
        // reading shop.json left no asset stream open.
        java.lang.reflect.Field openStreams = android.content.res.AssetManager.class.getDeclaredField("mNumRefs");
        openStreams.setAccessible(true);
        Object before = openStreams.get(controller.get().getAssets());
        GooglePayBridge.getShopMoneyLocal(shop(), "3");
        assertEquals(before, openStreams.get(controller.get().getAssets()));
        // Without a ready billing client, JS gets an empty product list. ProductCache is still
        // filled from shop.json, where 1002 maps to com.game.noads.
        assertEquals(List.of("cc.talefun.SDKManager.payManager.loadProductsCallback([])"), js());
        assertEquals("com.game.noads", ProductCache.findProduct("1002").getProductId());

        GooglePayBridge.getSeverShopConfig();
        await(() -> js("onSeverShopConfigCallback"));
        // An argument that is not a JSON list makes the bridge take its products and group from
        // the server config instead: shopItemId 2001 and groupIndex 5.
        GooglePayBridge.getShopMoneyLocal("not a list", "3");
        assertEquals("com.game.coins", ProductCache.findProduct("2001").getProductId());
        assertEquals("5", ProductCache.getGroup());

        payWithPlay();
        // With Play ready, SKU details from PaidBillingClient reach JS and both local caches; each
        // is titled with its own SKU and priced in EUR.
        GooglePayBridge.getShopMoneyLocal(shop(), "3");
        assertTrue(js("\"title\":\"com.game.gems100\""));
        assertTrue(GooglePayBridge.getMoneyLocalData().contains("com.game.vip.month"));
        assertTrue(GooglePay.getGoogleLocalData().contains("\"price_currency_code\":\"EUR\""));
    }

    @Test
    public void purchaseFailsWithoutProductOrPlayAndSucceedsWithPlay() throws Exception {
        // Unknown shopItemId 404 fails with no get product. 1001 exists once the shop list is
        // loaded, but it fails with not connect pay because Play is not ready.
        GooglePayBridge.purchaseProductWithIndentifier("{\"shopItemId\":\"404\"}", "", "", "", "", "shop");
        GooglePayBridge.getShopMoneyLocal(shop(), "3");
        GooglePayBridge.purchaseProductWithIndentifier("{\"shopItemId\":\"1001\"}", "", "", "", "", "shop");
        assertTrue(js("payFailedCallback(\"no get product\")"));
        assertTrue(js("payFailedCallback(\"not connect pay\")"));

        payWithPlay();
        JSONObject order = buy("1001", "com.game.gems100", 1700000000001L);
        JSONObject payload = new JSONObject(order.getString("developerPayload"));
        assertEquals("1001", payload.getString("shopItemId"));
        // The group in the payload is the 3 that was passed to getShopMoneyLocal.
        assertEquals("3", payload.getString("group"));
        assertTrue(GooglePay.inspect("1700000000001"));
        await(() -> lDat().contains("\"uploaded\":true"));
        assertTrue(posted.get("/order").contains("\"orderId\":\"GPA.1700000000001\""));
    }

    @Test
    public void payProcessCompleteConsumesOrAcknowledgesAndSavesTheStatus() throws Exception {
        payWithPlay();
        GooglePayBridge.getShopMoneyLocal(shop(), "3");
        JSONObject gems = buy("1001", "com.game.gems100", 1700000000001L);
        JSONObject noAds = buy("1002", "com.game.noads", 1700000000002L);
        GooglePayBridge.setPayProcessComplete(gems.toString(), "");
        GooglePayBridge.setPayProcessComplete(noAds.toString(), "");
        // Gems (1001) is consumed while noads (1002) is only acknowledged, each by the token built
        // from its order id. The noads record is then saved with status 1, and no status 0 is left
        // in l.dat.
        assertEquals(List.of("tokGPA.1700000000001"), paid.consumed);
        assertEquals(List.of("tokGPA.1700000000002"), paid.acknowledged);
        assertEquals(1, OrderManager.findByTime(1700000000002L).status);
        assertTrue(lDat().contains("\"status\":1"));
        assertFalse(lDat().contains("\"status\":0"));
    }

    @Test
    public void ownedProductsReachJsAfterThreeSeconds() throws Exception {
        payWithPlay();
        paid.owned.add(PaidBillingClient.purchase("GPA.7", "com.game.noads", 1700000000007L, 0));
        GooglePayBridge.getOwnedProducts();
        // Nothing may reach JS within 2 seconds; await then allows up to about 5 more for the
        // delayed callback.
        Thread.sleep(2000);
        shadowOf(getMainLooper()).idle();
        assertFalse(js("getOwnedProductsCallBack"));
        await(() -> js("getOwnedProductsCallBack([{\"orderId\":\"GPA.7\""));
    }

    @Test
    public void subsQueriesAndDebugServerAndDestroy() throws Exception {
        // Before Play connects, subs are unsupported and a subs query answers an empty list.
        assertFalse(GooglePayBridge.isSupportSubs());
        GooglePayBridge.querySubsProducts("com.game.vip.month;");
        assertTrue(js("onSeverSubsData(\"[]\")"));
        assertEquals(3, GooglePayBridge.loaclProductList.size());
        payWithPlay();
        assertTrue(GooglePayBridge.isSupportSubs());

        GooglePayBridge.useCnServer();
        GooglePayBridge.requestServerData();
        await(() -> posted.containsKey("/debug/product"));

        // onDestroy clears GooglePay's context and ends the billing connection, which
        // PaidBillingClient shows as ready false.
        GooglePayBridge.onDestroy();
        assertNull(GooglePay.getContext());
        assertFalse(paid.ready);
    }

    @Test
    public void ownOrdersArePostedAndTheAnswerReachesThePayListener() throws Exception {
        payWithPlay();
        paid.owned.add(PaidBillingClient.purchase("GPA.8", "com.game.noads", 1700000000008L, 0));
        hear();
        // Order ids from owned purchases come first, then the ones passed in, so the post lists
        // GPA.8 then GPA.9.
        GooglePay.requestOwnOrder(controller.get(), new String[] {"GPA.9"});
        await(() -> heard.contains("onRequestOwnProducts[{\"code\":0}]"));
        assertTrue(posted.get("/own").contains("\"orderIds\":[\"GPA.8\",\"GPA.9\"]"));
    }

    @Test
    public void pendingOrCancelledPurchaseReachesJsAsFailedOrCancelled() throws Exception {
        payWithPlay();
        GooglePayBridge.getShopMoneyLocal(shop(), "3");
        // A purchase in state 4 is reported to JS as a pending failure naming the order, and it is
        // not stored.
        paid.bought = List.of(PaidBillingClient.purchase("GPA.P", "com.game.gems100", 1700000000003L, 4));
        GooglePayBridge.purchaseProductWithIndentifier("{\"shopItemId\":\"1001\"}", "", "", "", "", "shop");
        await(() -> js("payFailedCallback(\"PendingOrderId:GPA.P\")"));
        assertNull(OrderManager.findByTime(1700000000003L));

        // Answer code 1 from the flow reaches JS as a cancel.
        paid.flowAnswer = 1;
        GooglePayBridge.purchaseProductWithIndentifier("{\"shopItemId\":\"1001\"}", "", "", "", "", "shop");
        await(() -> js("payCancelCallback(\"payCancel\")"));
    }

    @Test
    public void restoreConsumesAnOrderAlreadyConsumedAndReportsANewOne() throws Exception {
        // l.dat starts with GPA.3 already consumed (status 1) and uploaded. The restart loads it
        // before Play reports both GPA.3 and a new GPA.4 as owned.
        String consumed = PaidBillingClient.purchase("GPA.3", "com.game.gems100", 1700000000003L, 0).getOriginalJson();
        FileHelper.writeFile(controller.get().getFilesDir() + "/l.dat", "[" + new JSONObject(consumed)
                .put("developerPayload", "{\"shopItemId\":\"1001\"}").put("status", 1).put("uploaded", true) + "]");
        restart();
        payWithPlay();
        paid.owned.add(new com.android.billingclient.api.Purchase(consumed, "sig"));
        paid.owned.add(PaidBillingClient.purchase("GPA.4", "com.game.gems100", 1700000000004L, 0));
        GooglePayBridge.getShopMoneyLocal(shop(), "3");
        // The known GPA.3 is consumed again but not sent to JS; only the new GPA.4 is reported as
        // paid.
        assertEquals(List.of("tokGPA.3"), paid.consumed);
        assertFalse(js("GPA.3"));
        assertTrue(js("paySuccessfulCallback({\"orderId\":\"GPA.4\""));
    }

    @Test
    public void savedOrdersWithStatusTwoCountAsConsumedAndUploaded() throws Exception {
        // Status 2 is read as consumed and uploaded, so only the status 0 order is posted on
        // start.
        FileHelper.writeFile(controller.get().getFilesDir() + "/l.dat",
                "[{\"orderId\":\"GPA.5\",\"purchaseTime\":5,\"status\":2},{\"orderId\":\"GPA.6\",\"purchaseTime\":6,\"status\":0}]");
        restart();
        OrderRecord old = OrderManager.findByTime(5);
        assertEquals(1, old.status);
        assertTrue(old.uploaded);
        await(() -> posted.containsKey("/order"));
        assertTrue(posted.get("/order").contains("GPA.6"));
        assertFalse(posted.get("/order").contains("GPA.5"));
    }
}

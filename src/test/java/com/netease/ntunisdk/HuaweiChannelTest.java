package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.core.HmsCore;
import com.huawei.hms.iap.Iap;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import host.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HuaweiChannelTest {

    /** The screen opened for requestCode; the user leaves it with resultCode and data. */
    private static Intent answer(ActivityController<? extends Activity> c, int requestCode, int resultCode, boolean returnIntent) {
        ShadowActivity screen = shadowOf(c.get());
        ShadowActivity.IntentForResult opened = screen.getNextStartedActivityForResult();
        assertNotNull("no screen opened for " + requestCode, opened);
        assertEquals(requestCode, opened.requestCode);
        screen.receiveResult(opened.intent, resultCode, returnIntent ? opened.intent : null);
        Device.idle(0);
        return opened.intent;
    }

    private static void signIn() {
        assertEquals("loginDone[huawei, 0]", GameSide.login());
    }

    private static OrderInfo order(String id, String product, int goodsType) {
        OrderInfo order = new OrderInfo(product);
        order.setOrderId(id);
        order.getChannelGoodsTypes().put("huawei", goodsType);
        return order;
    }

    @Test
    public void initSucceedsAndReplaysTheLoginTheGameAskedForEarly() throws Exception {
        new Handler(Looper.getMainLooper()).post(() -> SdkMgr.getInst().ntLogin());
        ActivityController<? extends Activity> c = GameSide.start();
        assertTrue(GameSide.heard("finishInit[huawei, 0]"));
        assertTrue(ShadowLog.getLogsForTag("UniSDK_huawei").stream().anyMatch(l -> l.msg.contains("Initialization is not complete yet")));
        assertTrue(GameSide.sdk().hasFeature("FEATURE_HAS_LOGOUT"));
        assertTrue(GameSide.sdk().hasFeature("FEATURE_NEED_UNITED_LOGIN"));
        // the deferred login ran once init succeeded: no account yet, so the sign-in screen opened
        answer(c, 930, Activity.RESULT_OK, true);
        assertEquals("loginDone[huawei, 0]", GameSide.awaitLogin(1));
        Device.stop(c);
    }

    @Test
    public void initWithoutNetworkShowsTheToastAndFails() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<? extends Activity> c = GameSide.start();
        assertTrue(GameSide.heard("finishInit[huawei, 1]"));
        assertEquals("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u4e0b\u7f51\u7edc\u518d\u91cd\u542f\u6e38\u620f\u3002", ShadowToast.getTextOfLatestToast());
        assertEquals(7002, GameSide.sdk().getPropInt("HUAWEI_STATUSCODE", 0));
        // a login asked for now waits for an init that never succeeds
        SdkMgr.getInst().ntLogin();
        Device.idle(0);
        assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
        Device.stop(c);
    }

    @Test
    public void applicationHooksHandTheConfigAndTheApplicationToHms() throws Exception {
        ActivityController<? extends Activity> c = GameSide.start();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("100000001", AGConnectServicesConfig.fromContext(app).getString("client/app_id"));
        assertTrue(HuaweiMobileServicesUtil.getApplication() == app);
        Device.stop(c);
    }

    @Test
    public void loginFillsTheSessionAndRealName() throws Exception {
        ActivityController<? extends Activity> c = GameSide.start();
        signIn();
        SdkBase sdk = GameSide.sdk();
        assertTrue(sdk.hasLogin());
        String uin = sdk.getPropStr("UIN");
        assertEquals(HmsCore.uid(), uin);
        // the account server had the channel's login and its answer is kept for the login plug-ins
        List<String> requests = Device.account.requests;
        JSONObject sent = new JSONObject(requests.get(requests.size() - 1).substring("/gas3/login ".length()));
        assertEquals(uin, sent.getString("sdkuid"));
        assertEquals(sdk.getPropStr("CLIENT_LOGIN_SN"), sent.getString("client_login_sn"));
        assertEquals(sdk.getPropStr("HW_REALNAME"), sent.getString("realname"));
        assertEquals(uin + "@huawei", sdk.getPropStr("FULL_UIN"));
        assertEquals("{\"age_range_v2\":0}", sdk.getPropStr("SAUTH_RESPONSE_REALNAME_MSG"));
        assertNotNull(sdk.getPropStr("SESSION"));
        assertNotNull(sdk.getPropStr("TIMESTAMP"));
        assertEquals("1", sdk.getPropStr("EXTRA_DATA"));
        assertEquals(HmsCore.displayName(), sdk.getPropStr("HW_DISPLAY_NAME"));
        assertEquals(HmsCore.displayName(), sdk.getPropStr("USR_NAME"));
        assertEquals(1, new JSONObject(sdk.getPropStr("HW_REALNAME")).getInt("realname_type"));
        assertEquals("false", c.get().getSharedPreferences("PlayerExtraInfo", Context.MODE_PRIVATE).getString(uin, ""));
        // the account is remembered: the next login is silent
        sdk.resetCommonProp();
        SdkMgr.getInst().ntLogin();
        Device.idle(0);
        assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
        assertEquals("loginDone[huawei, 0]", GameSide.awaitLogin(2));
        Device.stop(c);
    }

    @Test
    public void aLoginTheAccountServerRefusesFailsWithoutThePlugins() throws Exception {
        ActivityController<? extends Activity> c = GameSide.start();
        GameSide.sdk().setPropStr("JF_LOG_KEY", "not-the-game-key");
        assertEquals("loginDone[huawei, 10]", GameSide.login());
        assertFalse(GameSide.sdk().hasLogin());
        assertNull(GameSide.sdk().getPropStr("UNISDK_LOGIN_JSON"));
        assertTrue(ShadowLog.getLogsForTag("UniSDK SdkMgr").stream().noneMatch(l -> l.msg.startsWith("loginPlugin ")));
        Device.stop(c);
    }

    @Test
    public void leavingTheSignInScreenCancelsTheLogin() throws Exception {
        ActivityController<? extends Activity> c = GameSide.start();
        SdkMgr.getInst().ntLogin();
        Device.idle(0);
        answer(c, 930, Activity.RESULT_CANCELED, false);
        assertTrue(GameSide.heard("loginDone[huawei, 1]"));
        assertEquals("1", GameSide.sdk().getPropStr("NT_ERROR_CODE"));
        assertFalse(GameSide.sdk().hasLogin());
        Device.stop(c);
    }

    @Test
    public void logoutAndAnAccountChangeEndTheSession() throws Exception {
        ActivityController<? extends Activity> c = GameSide.start();
        signIn();
        ((SdkBase) SdkMgr.getInst()).ntLogout();
        Device.idle(0);
        assertTrue(GameSide.heard("logoutDone[huawei, 0]"));
        assertFalse(GameSide.sdk().hasLogin());
        assertNull(GameSide.sdk().getPropStr("UIN"));
        // signed in again, then another HUAWEI ID is signed in on the phone while the game is away
        signIn();
        HmsCore.signIn("0123456789abcdef", "someone else");
        c.pause().resume();
        Device.idle(0);
        assertEquals(2, GameSide.lines("logoutDone").size());
        Device.stop(c);
    }

    @Test
    public void aGuestLogsInWithoutAHuaweiIdAndMayNotPay() throws Exception {
        ActivityController<? extends Activity> c = GameSide.start();
        GameSide.call("{\"methodId\":\"guestLogin\"}");
        assertEquals(0, GameSide.last("guestLogin").getInt("respCode"));
        assertEquals("loginDone[huawei, 0]", GameSide.awaitLogin(1));
        GameSide.sdk().ntCheckOrder(order("o-g", "gem_60", 0));
        Device.idle(0);
        assertEquals("checkOrder", GameSide.last("guestNotAllow").getString("from"));
        Device.stop(c);
    }

    @SuppressWarnings("unchecked")
    private static List<OrderInfo> savedOrders(Context ctx) throws Exception {
        File file = new File(ctx.getFilesDir(), "SdkHuaweiOrderInfo");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<OrderInfo>) in.readObject();
        }
    }

    @Test
    public void anUnpaidOrderEndsUnpaidAndStaysSaved() throws Exception {
        ActivityController<? extends Activity> c = GameSide.start();
        signIn();
        Iap.addProduct(c.get(), new JSONObject().put("productId", "gem_60").put("priceType", 0).put("currency", "EUR"));
        GameSide.sdk().setPropStr("HW_CHECK_CURRENCY", "1");
        OrderInfo order = order("o-1", "gem_60", 0);
        GameSide.sdk().ntCheckOrder(order);
        Device.idle(100);
        assertEquals("EUR", GameSide.sdk().getJfPaylMap(order).get("client_cny"));
        assertEquals("2", GameSide.sdk().getJfPaylMap(order).get("pay_version"));
        answer(c, 935, Activity.RESULT_CANCELED, false);
        Device.idle(300);
        List<String> done = GameSide.lines("checkOrderDone");
        assertEquals(1, done.size());
        assertTrue(done.get(0), done.get(0).contains("orderId=o-1, orderStatus=3"));
        assertEquals("o-1", savedOrders(c.get()).get(0).getOrderId());
        Device.stop(c);
    }

    @Test
    public void paidPurchasesAreConsumedOrRedelivered() throws Exception {
        ActivityController<? extends Activity> c = GameSide.start();
        signIn();
        Iap.setPaid(c.get(), true);
        GameSide.sdk().ntCheckOrder(order("o-2", "gem_60", 0));
        Device.idle(0);
        answer(c, 935, Activity.RESULT_OK, true);
        GameSide.sdk().ntCheckOrder(order("o-3", "vip_pass", 5));
        Device.idle(0);
        answer(c, 935, Activity.RESULT_OK, true);
        Device.idle(300);
        assertTrue(GameSide.lines("checkOrderDone").get(0).contains("orderId=o-2, orderStatus=2"));
        // the consumable was consumed and its saved order deleted; the non-consumable stays owned
        List<OrderInfo> saved = savedOrders(c.get());
        assertEquals(1, saved.size());
        assertEquals("o-3", saved.get(0).getOrderId());
        // at the next start's login the saved order is read back: the owned purchase is re-delivered as that order
        Device.stop(c);
        c = GameSide.start();
        signIn();
        Device.idle(200);
        List<String> done = GameSide.lines("checkOrderDone");
        assertEquals(1, done.size());
        assertTrue(done.get(0), done.get(0).contains("orderId=o-3, orderStatus=10") && done.get(0).contains("channelGoodsTypes={huawei=5}"));
        Device.stop(c);
    }

    @Test
    public void skuQueriesAnswerWithTheStoreProducts() throws Exception {
        ActivityController<? extends Activity> c = GameSide.start();
        for (String id : new String[] {"a", "b"}) {
            Iap.addProduct(c.get(), new JSONObject().put("productId", id).put("priceType", 0).put("price", "CNY 6")
                    .put("microsPrice", 6000000).put("currency", "CNY").put("productName", id).put("productDesc", id));
        }
        GameSide.call("{\"methodId\":\"querySkuDetails\",\"skus\":\"a|b\"}");
        GameSide.call("{\"methodId\":\"querySkuDetails\",\"skus\":\"b;a\",\"priceType\":0}");
        GameSide.call("{\"methodId\":\"querySkuDetails\",\"skus\":\"a\",\"priceType\":1}");
        List<JSONObject> replies = GameSide.replies("querySkuDetails");
        assertEquals(3, replies.size());
        JSONArray first = new JSONArray(replies.get(0).getString("result"));
        assertEquals("a", first.getJSONObject(0).getString("productNo"));
        assertEquals(6000000, first.getJSONObject(1).getLong("microsPrice"));
        assertEquals(2, new JSONArray(replies.get(1).getString("result")).length());
        assertEquals(0, new JSONArray(replies.get(2).getString("result")).length());
        GameSide.sdk().querySkuDetails("0", Arrays.asList("b"));
        Device.idle(0);
        List<String> done = GameSide.lines("querySkuDetailsDone");
        assertEquals(1, done.size());
        assertTrue(done.get(0), done.get(0).startsWith("querySkuDetailsDone[huawei, [") && done.get(0).contains("CNY"));
        Device.stop(c);
    }

    @Test
    public void extendFuncAnswersByMethodAndChannel() throws Exception {
        ActivityController<? extends Activity> c = GameSide.start();
        signIn();
        GameSide.call("{\"methodId\":\"getUserPlayState\"}");
        assertEquals(1, GameSide.last("getUserPlayState").getInt("result"));
        GameSide.call("{\"methodId\":\"getPlayerDuration\",\"unisdkChannelAAS\":true}");
        assertEquals(0, GameSide.last("getPlayerDuration").getInt("respCode"));
        GameSide.call("{\"methodId\":\"noSuchMethod\",\"channel\":\"huawei\"}");
        assertEquals(1, GameSide.last("noSuchMethod").getInt("respCode"));
        Device.stop(c);
    }
}

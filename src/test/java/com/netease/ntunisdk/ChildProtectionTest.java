package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.child.protecion.CheckCallback;
import com.netease.ntunisdk.child.protecion.ChildProtection;

import host.Device;
import host.Engine;
import host.LoopbackHttp;
import host.ParentsAuthServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChildProtectionTest {
    private ParentsAuthServer server;
    private ActivityController<? extends Activity> controller;

    @Before
    public void start() throws Exception {
        server = ParentsAuthServer.start();
        Engine.clear();
        controller = Device.start();
        SdkMgr.getInst().setPropStr("CHILD_PROTECTION_HOST", server.url());
        SdkMgr.getInst().setPropStr("JF_GAMEID", "g78");
        SdkMgr.getInst().setPropStr("SAUTH_RESPONSE_REALNAME_MSG", "{\"age_range_v2\":0}");
        String login = "{\"config_enable_guardian\":true,\"username\":\"kid1\",\"chl_sdk_json\":\"{\\\"uid\\\":\\\"kid1\\\"}\"}";
        SdkMgr.getInst().setPropStr("UNISDK_LOGIN_JSON", Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP));
    }

    @After
    public void stop() {
        Device.stop(controller);
        server.stop();
    }

    /** The SDK layer's login plug-in chain after a channel login with code 0; this module (priority 10) runs first. */
    private static void loginPlugins() throws Exception {
        Method start = SdkMgr.class.getDeclaredMethod("startLoginPlugins", int.class);
        start.setAccessible(true);
        start.invoke(null, 0);
    }

    /** The code this module hands on (its loginPluginCallback). */
    private static String loginDone() throws Exception {
        for (int i = 0; i < 100 && Replies.requests("loginPluginCallback").isEmpty(); i++) {
            Device.idle(50);
        }
        List<JSONObject> done = Replies.requests("loginPluginCallback");
        return done.isEmpty() ? null : String.valueOf(done.get(0).getInt("loginDoneCode"));
    }

    private static List<JSONObject> openedPages() throws Exception {
        for (int i = 0; i < 100 && Replies.requests("NGWebViewOpenURL").isEmpty(); i++) {
            Device.idle(50);
        }
        return Replies.requests("NGWebViewOpenURL");
    }

    @Test
    public void aGuardianVerifiesOnThePageAndTheLoginPasses() throws Exception {
        loginPlugins();
        String page = openedPages().get(0).getString("URLString");
        assertTrue(page.startsWith(server.url() + "/parents_auth/verify"));
        LoopbackHttp.send(LoopbackHttp.open(page), "GET", null, null, 0, 0);
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"ngwebview_notify_native\",\"reqData\":{\"methodId\":\"ChildProtectionVerify\",\"status\":1}}");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"NGWebViewClose\"}");
        assertEquals("0", loginDone());

        ShadowLog.clear();
        loginPlugins();
        assertEquals("0", loginDone());
        assertTrue(Replies.requests("NGWebViewOpenURL").isEmpty());
    }

    @Test
    public void closingThePageUnverifiedFailsTheLogin() throws Exception {
        loginPlugins();
        openedPages();
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"ngwebview_notify_native\",\"reqData\":{\"methodId\":\"closeWebView\"}}");
        assertEquals("1", loginDone());
    }

    @Test
    public void emptyAndBrokenRepliesAreErrors() throws Exception {
        BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(2);
        CheckCallback callback = new CheckCallback() {
            @Override
            public void onSuccess(int status, String url) {
                codes.add(100 + status);
            }

            @Override
            public void onError(int code, String msg) {
                codes.add(code);
            }
        };
        server.nextRawReply = "";
        new ChildProtection().check("g78", "kid1", "e30=", callback);
        assertEquals(Integer.valueOf(-1), codes.poll(10, TimeUnit.SECONDS));
        server.nextRawReply = "{not json";
        new ChildProtection().check("g78", "kid1", "e30=", callback);
        assertEquals(Integer.valueOf(-2), codes.poll(10, TimeUnit.SECONDS));
        server.nextRawReply = "";
        loginPlugins();
        assertEquals("10", loginDone());
    }
}

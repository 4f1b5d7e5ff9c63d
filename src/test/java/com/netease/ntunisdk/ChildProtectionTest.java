package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.child.protecion.CheckCallback;
import com.netease.ntunisdk.child.protecion.ChildProtection;

import host.AccountServer;
import host.Device;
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
        // the game's account asks for the guardian check; the phone's account is a minor's
        AccountServer.configEnableGuardian = true;
        controller = GameSide.start();
        SdkMgr.getInst().setPropStr("CHILD_PROTECTION_HOST", server.url());
    }

    @After
    public void stop() {
        Device.stop(controller);
        server.stop();
    }

    /** A login: after the account server's answer the login plug-ins run; this module (priority 10) runs first. */
    private void loginPlugins() {
        GameSide.signIn(controller);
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

package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.huawei.hms.core.HmsCore;
import com.netease.ntunisdk.child.protecion.CheckCallback;
import com.netease.ntunisdk.child.protecion.ChildProtection;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;

import host.AccountServer;
import host.Device;
import host.LoopbackHttp;
import host.ParentsAuthServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // the game's account asks for the guardian check; the phone's account is a minor's
        AccountServer.configEnableGuardian = true;
        controller = GameSide.start();
        server = Device.parentsAuth;
    }

    @After
    public void stop() {
        Device.stop(controller);
    }

    /** A login: after the account server's answer the login plug-ins run; this module (priority 10) runs first. */
    private void loginPlugins() {
        GameSide.signIn();
    }

    /** The code this module hands on (its loginPluginCallback). */
    private static String loginDone() throws Exception {
        for (int i = 0; i < 100 && Replies.requests("loginPluginCallback").isEmpty(); i++) {
            Device.idle(50);
        }
        List<JSONObject> done = Replies.requests("loginPluginCallback");
        return done.isEmpty() ? null : String.valueOf(done.get(0).getInt("loginDoneCode"));
    }

    /** The general web view's page, once the guardian check has opened it. */
    private static ActivityController<NgWebviewActivity> openedPage() {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && NgWebviewActivity.class.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(NgWebviewActivity.class, next).setup();
            }
            Device.idle(next == null ? 50 : 0);
        }
        return null;
    }

    private static WebView web(ActivityController<NgWebviewActivity> page) {
        return page.get().findViewById(R.id.uni_wv_webview);
    }

    /** A call of the page's script on its bridge (Robolectric's WebView runs no script). */
    private static void pageCalls(ActivityController<NgWebviewActivity> page, String json) throws Exception {
        Object bridge = shadowOf(web(page)).getJavascriptInterface("ngwebview");
        Method call = bridge.getClass().getMethod("call", String.class);
        call.setAccessible(true);
        call.invoke(bridge, json);
        Device.idle(0);
    }

    @Test
    public void aGuardianVerifiesOnThePageAndTheLoginPasses() throws Exception {
        loginPlugins();
        ActivityController<NgWebviewActivity> page = openedPage();
        String url = shadowOf(web(page)).getLastLoadedUrl();
        assertTrue(url.startsWith(server.url() + "/parents_auth/verify"));
        assertEquals(View.VISIBLE, page.get().findViewById(R.id.uni_wv_navigation_bar).getVisibility());
        // the page loads (Robolectric's WebView fetches nothing); its script's bridge call is made here
        String html = new String(LoopbackHttp.send(LoopbackHttp.open(url), "GET", null, null, 0, 0).body, "UTF-8");
        pageCalls(page, html.substring(html.indexOf("ngwebview.call('") + 16, html.lastIndexOf("')")));
        // a module's answer for the page reaches its script
        GameSide.call("{\"methodId\":\"gameContextInfo\",\"callback_mode\":\"web\",\"callback_id\":\"onInfo\"}");
        assertTrue(shadowOf(web(page)).getLastEvaluatedJavascript().startsWith("onInfo(\"{"));
        assertFalse(GameSide.heard("loginDone[huawei, 0]"));
        page.get().findViewById(R.id.uni_wv_close).performClick();
        page.pause().stop().destroy();
        assertEquals("loginDone[huawei, 0]", GameSide.awaitLogin(1));

        // verified now: the next login passes without a page
        ShadowLog.clear();
        assertEquals("loginDone[huawei, 0]", GameSide.login());
        assertTrue(Replies.requests("NGWebViewOpenURL").isEmpty());
    }

    @Test
    public void closingThePageUnverifiedFailsTheLogin() throws Exception {
        HmsCore.signIn("kid2", "kid2"); // one whom no guardian has verified in an earlier test
        loginPlugins();
        ActivityController<NgWebviewActivity> page = openedPage();
        pageCalls(page, "{\"methodId\":\"ngwebview_notify_native\",\"reqData\":{\"methodId\":\"closeWebView\"}}");
        assertTrue(page.get().isFinishing());
        assertEquals("1", loginDone());
        page.pause().stop().destroy();
    }

    @Test
    public void withTheCheckOffALoginWithoutARealNameMessagePasses() throws Exception {
        AccountServer.configEnableGuardian = false;
        AccountServer.realnameMsg = false;
        try {
            assertEquals("loginDone[huawei, 0]", GameSide.login());
        } finally {
            AccountServer.configEnableGuardian = true;
            AccountServer.realnameMsg = true;
        }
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

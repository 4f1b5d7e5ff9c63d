/*
 * Runs the GM bridge end to end. JSON commands go in through SdkMgr.ntExtendFunc, the game's
 * replies are read from Replies, and opened pages are caught as started-activity intents from the
 * shadow application. The page side is played by invoking the "gmbridge" JavaScript interface on
 * the static GMWebviewActivity.mWebView. A local GM server, reached through LoopbackHttp, issues
 * tokens and serves the pages. The order the tests rely on is: set the role, open the page, let
 * the game answer genToken, then build the page activity from the captured intent.
 */
package com.netease.unisdk.gmbridge5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.ntunisdk.Replies;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx3;
import com.netease.unisdk.gmbridge5.aidl.GMRemoteService;

import host.Device;
import host.Engine;
import host.GmServer;
import host.LoopbackHttp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GmBridgeTest {
    private GmServer server;
    private ActivityController<? extends Activity> controller;

    @Before
    public void start() throws Exception {
        Engine.clear();
        controller = Device.start();
        server = Device.gm;
    }

    @After
    public void stop() {
        Device.stop(controller);
    }

    /**
     * Every command is followed by idling the main looper, so work the bridge posts there has run
     * before the next assertion.
     */
    private static void call(String json) {
        SdkMgr.getInst().ntExtendFunc(json);
        Device.idle(0);
    }

    /**
     * Polls up to 100 times at 20 ms until Replies holds an answer for methodId; on timeout it
     * returns silently, so a missing reply only shows up in a later assertion.
     */
    private static void waitFor(String methodId) throws Exception {
        for (int i = 0; i < 100 && Replies.last(methodId) == null; i++) {
            Device.idle(20);
        }
    }

    /**
     * Uses the same polling budget. getNextStartedActivity consumes the intent, so each started
     * page is returned once, and null comes back after about 2 seconds without one.
     */
    private static Intent waitForPage() {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Device.idle(20);
        }
        return null;
    }

    /** The game answers genToken: it gets a token response for the role from the GM server and hands it on. */
    private void answerGenToken(String role) throws Exception {
        waitFor("genToken");
        // The token request passes the role as a query parameter, and the raw response body is
        // handed back to the bridge unchanged as a UTF-8 string.
        LoopbackHttp.Answer answer = LoopbackHttp.send(LoopbackHttp.open(server.url() + "/gm/gentoken?role=" + role), "GET", null, null, 0, 0);
        call(new JSONObject().put("methodId", "ntSetGenTokenResponse").put("response", new String(answer.body, StandardCharsets.UTF_8)).toString());
    }

    /** The page calling the JS object "gmbridge". */
    private static void pageCalls(String method, String arg) throws Exception {
        // Reads the static mWebView, so a page activity must have been set up first. Only a
        // no-argument method or one taking a single String is looked up, which matches "close" and
        // "call" as used here.
        Object bridge = shadowOf(GMWebviewActivity.mWebView).getJavascriptInterface("gmbridge");
        Method m = arg == null ? bridge.getClass().getMethod(method) : bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        if (arg == null) {
            m.invoke(bridge);
        } else {
            m.invoke(bridge, arg);
        }
        Device.idle(0);
    }

    private static String lastJs() {
        return shadowOf(GMWebviewActivity.mWebView).getLastEvaluatedJavascript();
    }

    private View find(String description) {
        ArrayList<View> views = new ArrayList<>();
        // Searches the main activity's decor view by content description and returns the first
        // match, or null.
        controller.get().getWindow().getDecorView().findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views.isEmpty() ? null : views.get(0);
    }

    @Test
    public void thePageOpensWithTheTokenAndTalksToTheGame() throws Exception {
        call("{\"methodId\":\"ntSetRoleId\",\"roleId\":\"r1\"}");
        call("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"\"}");
        answerGenToken("r1");
        Intent page = waitForPage();
        assertEquals(GMWebviewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("GM_WEBVIEW_URL");
        // The page URL from the intent must itself be served by the GM server with status 200.
        assertEquals(200, LoopbackHttp.send(LoopbackHttp.open(url), "GET", null, null, 0, 0).code);

        ActivityController<GMWebviewActivity> web = Robolectric.buildActivity(GMWebviewActivity.class, page).setup();
        assertEquals(url, shadowOf(GMWebviewActivity.mWebView).getLastLoadedUrl());
        // The page asks for a ticket and the game answers with getUserTicketRes4gm; the bridge
        // then runs the callback the page named, with the result as a quoted string, e.g.
        // onTicket("T1").
        pageCalls("call", "{\"methodId\":\"getUserTicket4gm\",\"callback\":\"onTicket\"}");
        assertNotNull(Replies.last("getUserTicket4gm"));
        call("{\"methodId\":\"getUserTicketRes4gm\",\"result\":\"T1\"}");
        assertEquals("onTicket(\"T1\")", lastJs());
        // For a general method, gmbridgeRes is matched by its method name to the callback the page
        // registered, giving onRole("lv9").
        pageCalls("call", "{\"methodId\":\"queryRole\",\"method\":\"queryRole\",\"callback\":\"onRole\"}");
        call("{\"methodId\":\"gmbridgeRes\",\"method\":\"queryRole\",\"result\":\"lv9\"}");
        assertEquals("onRole(\"lv9\")", lastJs());
        call("{\"methodId\":\"gmbridge_call_js\",\"params\":\"{\\\"a\\\":1}\"}");
        assertEquals("gmsdk.gmbridge_call_js(\"{\\\"a\\\":1}\")", lastJs());
        // The page's identifier reaches the game as callback_id, and NGWebViewCallbackToWeb with
        // that id calls the JS function of the same name.
        pageCalls("call", "{\"methodId\":\"ngwebview_notify_native\",\"identifier\":\"cb7\",\"reqData\":{}}");
        assertEquals("cb7", Replies.last("ngwebview_notify_native").getString("callback_id"));
        call("{\"methodId\":\"NGWebViewCallbackToWeb\",\"callback_id\":\"cb7\",\"ok\":1}");
        assertTrue(lastJs().startsWith("cb7("));

        pageCalls("close", null);
        web.pause().stop().destroy();
        // Closing and destroying the page reports onWebClose and leaves no static instance behind.
        assertNotNull(Replies.last("onWebClose"));
        assertNull(GMWebviewActivity.getInstance());

        // The cached response now builds the page URL without asking for a token again.
        Engine.clear();
        // The earlier replies were cleared, so the null genToken below shows no new token request.
        // The refer value "service" is expected to lead to /gm/service with the cached token.
        call("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"service\"}");
        Intent again = waitForPage();
        assertTrue(again.getStringExtra("GM_WEBVIEW_URL").startsWith(server.url() + "/gm/service?token="));
        assertNull(Replies.last("genToken"));
        ActivityController<GMWebviewActivity> reopened = Robolectric.buildActivity(GMWebviewActivity.class, again).setup();
        // The game's exit reaches the bridge, which closes the page.
        ((com.netease.ntunisdk.base.SdkBase) SdkMgr.getInst()).exit();
        assertTrue(reopened.get().isFinishing());
        reopened.pause().stop().destroy();
    }

    @Test
    public void theFloatButtonShowsRedDotsAndItsMenu() throws Exception {
        call("{\"methodId\":\"setLanguage\",\"language\":\"en\"}");
        // Waits up to about 2 seconds for the i18n info, so the menu texts are in English when it
        // opens.
        for (int i = 0; i < 100 && com.netease.unisdk.gmbridge5.data.I18nManager.getI18nInfo() == null; i++) {
            Device.idle(20);
        }
        call("{\"methodId\":\"ntSetRoleId\",\"roleId\":\"r2\"}");
        call("{\"methodId\":\"ntSetFloatBtnVisible\",\"visible\":true}");
        View button = find("gm_float_button");
        // The red dot is expected as the second child of the button's parent; the button's
        // grandparent is the whole float container whose visibility is checked.
        View red = ((ViewGroup) button.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, ((View) button.getParent().getParent()).getVisibility());
        // A message carrying a menu_id turns the red dot on.
        call("{\"methodId\":\"ntReceiveMessage\",\"message\":\"{\\\"msgs\\\":[{\\\"menu_id\\\":\\\"m1\\\"}]}\"}");
        assertEquals(View.VISIBLE, red.getVisibility());

        button.performClick();
        answerGenToken("r2");
        // The click needs a token first; once it is answered, the menu is the container's second
        // child, holding three entries, one of them "Hide button".
        ViewGroup menu = (ViewGroup) ((ViewGroup) button.getParent().getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(3, menu.getChildCount());
        ArrayList<View> close = new ArrayList<>();
        menu.findViewsWithText(close, "Hide button", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, close.size());
        // Tapping the first entry clears the red dot and opens the service page with a token.
        menu.getChildAt(0).performClick();
        Device.idle(0);
        assertEquals(View.GONE, red.getVisibility());
        Intent page = waitForPage();
        assertTrue(page.getStringExtra("GM_WEBVIEW_URL").startsWith(server.url() + "/gm/service?token="));
        Robolectric.buildActivity(GMWebviewActivity.class, page).setup().pause().stop().destroy();

        // Pausing the host activity hides the float container and resuming shows it again, while
        // ntSetFloatBtnVisible false hides it directly.
        controller.pause();
        Device.idle(0);
        assertEquals(View.GONE, ((View) button.getParent().getParent()).getVisibility());
        controller.resume();
        Device.idle(0);
        assertEquals(View.VISIBLE, ((View) button.getParent().getParent()).getVisibility());
        call("{\"methodId\":\"ntSetFloatBtnVisible\",\"visible\":false}");
        assertEquals(View.GONE, ((View) button.getParent().getParent()).getVisibility());
    }

    @Test
    public void inItsOwnProcessThePageTalksOverGMRemoteService() throws Exception {
        // The service is created in this process and its binder is registered as the answer to any
        // bind to GMRemoteService, so the page's binding reaches it.
        GMRemoteService service = Robolectric.buildService(GMRemoteService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GMRemoteService.class), service.onBind(new Intent()));
        // With gm_webview_single_process set to 1, GMWebviewActivityEx3 opens instead, and
        // theme_translucent is carried in the intent as THEME_TRANSLUCENT.
        call("{\"methodId\":\"ntSetGMProp\",\"gm_webview_single_process\":1,\"theme_translucent\":1}");
        call("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"" + server.url() + "/gm/index\"}");
        Intent page = waitForPage();
        assertEquals(GMWebviewActivityEx3.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("THEME_TRANSLUCENT", 0));
        Device.idle(0);
        // After idling, the bridge has bound to the service and registered its callback there.
        assertNotNull(GMRemoteService.callback);

        ActivityController<GMWebviewActivityEx3> web = Robolectric.buildActivity(GMWebviewActivityEx3.class, page).setup();
        // The page's openShop call reaches the game through the service with its item field
        // intact.
        pageCalls("call", "{\"methodId\":\"openShop\",\"item\":3}");
        assertEquals(3, Replies.last("openShop").getInt("item"));
        web.pause().stop().destroy();
        assertNotNull(Replies.last("onWebClose"));
        // Destroying the page in this mode is expected to kill the process, checked through
        // ShadowProcess.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        call("{\"methodId\":\"ntSetGMProp\",\"gm_webview_single_process\":0}");
        call("{\"methodId\":\"ntDestroy\"}");
    }
}

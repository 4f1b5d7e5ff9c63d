/*
 * Drives the ngaidetect module through the IdentityGame harness. Each test builds a game (calling
 * ready() when a configured login is needed) and sends extend-function JSON through SdkMgr. Where
 * a check runs, it opens the identity entry activity and answers its guide. It then reads three
 * things: the game-facing answers collected in fromAiDetect, the orders kept beside them in
 * orders, and the requests the loopback server recorded. The awarded-token request body shows
 * which business type, account and token reached the identity server, so it tells which check
 * actually ran.
 */
package com.netease.ntunisdk;

import static com.netease.ntunisdk.IdentityGame.guide;
import static com.netease.ntunisdk.IdentityGame.open;
import static com.netease.ntunisdk.IdentityGame.replies;
import static com.netease.ntunisdk.IdentityGame.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.netease.gl.glidentify.activity.IdentifySdkEntryActivity;
import com.netease.gl.glidentify.utils.ScreenUtil;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;

import host.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;

/** SdkAiDetect (channel ngaidetect), the way from the game into the identity check. */
@RunWith(RobolectricTestRunner.class)
public class AiDetectTest {
    /**
     * Assigned as the first step of every test, so tearDown can stop each harness after its test.
     */
    private IdentityGame game;

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void initStartsTheIdentitySdkAndClaimsItsMethodsAndNeedsTheGameId() throws Exception {
        // Constructing the harness runs the module's init, which reports code 0 to the engine and
        // marks the identify screen utilities as initialised.
        game = new IdentityGame();
        assertTrue(Engine.calls().contains("finishInit[ngaidetect, 0]"));
        assertTrue(ScreenUtil.isInitFinish());
        // extendFuncs is SdkMgr's static map from method id to the module that handles it; all
        // four ids must point at this aiDetect instance for SdkMgr to route them here.
        Field f = SdkMgr.class.getDeclaredField("extendFuncs");
        f.setAccessible(true);
        Map<?, ?> claimed = (Map<?, ?>) f.get(null);
        for (String m : new String[]{"aiDetect4Login", "aiDetect4GameLoginSuc", "aiDetect4CheckOrder", "startIdentify"}) {
            assertEquals(m, game.aiDetect, claimed.get(m));
        }
        // With the game id blanked, a second init reports 1 through its callback instead of the 0
        // seen at startup; the one-element array lets the lambda hand the code back.
        SdkMgr.getInst().setPropStr("JF_GAMEID", "");
        final int[] code = {-1};
        game.aiDetect.init(c -> code[0] = c);
        assertEquals(1, code[0]);
    }

    @Test
    public void loginCheckRefreshesTheRealNameStatusThenAnswersTheGame() throws Exception {
        game = new IdentityGame().ready();
        // The loginDoneCode sent here (3) is echoed unchanged in the answer, and token and account
        // are what the identity server later receives.
        game.call("{\"methodId\":\"aiDetect4Login\",\"token\":\"t1\",\"account\":\"acc1\",\"timestamp\":1700000000,\"loginDoneCode\":3}");
        ActivityController<IdentifySdkEntryActivity> entry = open(game.client.get(), IdentifySdkEntryActivity.class);
        // Answering the guide with false makes the check end unpassed: the answer carries ret 4
        // and pass false.
        guide(false);
        JSONObject awarded = new JSONObject(game.server.requests("/v1/certification/auth/game/token/uni-sdk/awarded").get(0).body);
        assertEquals("LOGIN", awarded.getString("businessType"));
        assertEquals("UNI_SDK", awarded.getString("source"));
        // The answer arrives asynchronously after the guide, so it is polled for rather than read
        // at once.
        until(() -> game.fromAiDetect.size() == 1);
        JSONObject answer = game.fromAiDetect.get(0);
        assertEquals("aiDetect4Login", answer.getString("src"));
        assertEquals(4, answer.getInt("ret"));
        assertFalse(answer.getBoolean("pass"));
        assertEquals(3, answer.getInt("loginDoneCode"));
        // The stage of the aiDetectRefresh reply names the entry point that triggered the refresh:
        // ntLogin here, ntCheckOrder and ntExtendFunc in the later tests.
        assertEquals("ntLogin", replies("aiDetectRefresh").get(0).getString("stage"));
        // the refresh went to the account server, signed with the game's log key (its client log keeps the answer)
        String log = ShadowLog.getLogsForTag("UniSDK Base").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("clientLog ngaidetect {\"step\":\"refresh_realname_status\"")).findFirst().get();
        // The log line is the prefix "clientLog ngaidetect " followed by JSON holding the refresh
        // request and response; cutting at the first brace leaves only the JSON.
        JSONObject refresh = new JSONObject(log.substring(log.indexOf('{')));
        assertEquals(200, refresh.getJSONObject("response").getInt("code"));
        JSONObject body = refresh.getJSONObject("request");
        assertEquals("g78", body.getString("gameid"));
        assertEquals(SdkMgr.getInst().getPropStr("UIN"), body.getString("sdkuid"));
        assertEquals(SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN"), body.getString("client_login_sn"));
        entry.pause().stop().destroy();

        // the same token at game-login success, inside GLS_TIME_INTERVAL: skipped, no check
        game.call("{\"methodId\":\"aiDetect4GameLoginSuc\",\"token\":\"t1\",\"account\":\"acc1\",\"timestamp\":1700000000}");
        until(() -> game.fromAiDetect.size() == 2);
        assertEquals("aiDetect4GameLoginSuc", game.fromAiDetect.get(1).getString("src"));
        // ret -1 with no started activity means the check was skipped rather than run.
        assertEquals(-1, game.fromAiDetect.get(1).getInt("ret"));
        assertNull(shadowOf(game.client.get()).peekNextStartedActivity());
    }

    @Test
    public void sceneLimitsWhichChecksRun() throws Exception {
        game = new IdentityGame().ready();
        // AI_GLDT_ALL is read on every call, as the switch to scene 3 below shows; under scene 1
        // the login call is answered synchronously, so the size is checked without waiting.
        SdkMgr.getInst().setPropStr("AI_GLDT_ALL", "{\"scene\":1}");
        game.call("{\"methodId\":\"aiDetect4Login\",\"token\":\"t2\",\"loginDoneCode\":1}");
        assertEquals(1, game.fromAiDetect.size());
        assertEquals(-1, game.fromAiDetect.get(0).getInt("ret"));
        assertNull(shadowOf(game.client.get()).peekNextStartedActivity());

        // pay only: the order check runs as PAY_LIMIT
        game.call("{\"methodId\":\"aiDetect4GameLoginSuc\",\"token\":\"t2\"}");
        assertEquals(-1, game.fromAiDetect.get(1).getInt("ret"));
        // Order checks go through SdkMgr directly because the OrderInfo must travel with the JSON
        // and come back in the answer.
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"aiDetect4CheckOrder\",\"token\":\"t3\",\"account\":\"acc1\",\"timestamp\":1700000000}", new OrderInfo("p1"));
        open(game.client.get(), IdentifySdkEntryActivity.class);
        // The entry screen posts the awarded request off the test thread, so the test waits until
        // it is recorded.
        until(() -> !game.server.requests("/v1/certification/auth/game/token/uni-sdk/awarded").isEmpty());
        JSONObject awarded = new JSONObject(game.server.requests("/v1/certification/auth/game/token/uni-sdk/awarded").get(0).body);
        assertEquals("PAY_LIMIT", awarded.getString("businessType"));

        // login only: the order is answered at once
        SdkMgr.getInst().setPropStr("AI_GLDT_ALL", "{\"scene\":3}");
        OrderInfo order = new OrderInfo("p2");
        // With no token and scene 3 the order is answered at once: ret -1, autoRegProduct echoed,
        // and the very same OrderInfo instance stored at the index of its answer.
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"aiDetect4CheckOrder\",\"autoRegProduct\":true}", order);
        until(() -> game.fromAiDetect.size() == 3);
        assertEquals(-1, game.fromAiDetect.get(2).getInt("ret"));
        assertTrue(game.fromAiDetect.get(2).getBoolean("autoRegProduct"));
        assertEquals(order, game.orders.get(2));
    }

    @Test
    public void checkOrderIsAnsweredWithTheOrder() throws Exception {
        game = new IdentityGame().ready();
        OrderInfo order = new OrderInfo("p1");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"aiDetect4CheckOrder\",\"token\":\"t4\",\"account\":\"acc1\",\"timestamp\":1700000000,\"autoRegProduct\":true}", order);
        open(game.client.get(), IdentifySdkEntryActivity.class);
        guide(false);
        until(() -> game.fromAiDetect.size() == 1);
        assertEquals("aiDetect4CheckOrder", game.fromAiDetect.get(0).getString("src"));
        assertEquals(4, game.fromAiDetect.get(0).getInt("ret"));
        // The answer hands back the identical OrderInfo object that was passed in, not a copy
        // rebuilt from JSON.
        assertEquals(order, game.orders.get(0));
        assertEquals("ntCheckOrder", replies("aiDetectRefresh").get(0).getString("stage"));
    }

    @Test
    public void startIdentifyTakesTheLoginJsonOrSaysWhyNot() throws Exception {
        game = new IdentityGame().ready();
        // "%%%" is not valid Base64, so this call ends in a startIdentifyFail reply and starts no
        // check.
        game.call("{\"methodId\":\"startIdentify\",\"channel\":\"aidetect\",\"loginJsonB64\":\"%%%\"}");
        until(() -> !replies("startIdentifyFail").isEmpty());
        // The decoded login JSON supplies the account from username and the token from
        // dashen.black_adult_sign, as the awarded request shows.
        String login = "{\"username\":\"acc9\",\"dashen\":{\"black_adult_sign\":\"t5\",\"timestamp\":\"1700000000\"}}";
        game.call("{\"methodId\":\"startIdentify\",\"channel\":\"aidetect\",\"loginJsonB64\":\""
                + Base64.encodeToString(login.getBytes(), Base64.NO_WRAP) + "\"}");
        open(game.client.get(), IdentifySdkEntryActivity.class);
        guide(false);
        JSONObject awarded = new JSONObject(game.server.requests("/v1/certification/auth/game/token/uni-sdk/awarded").get(0).body);
        assertEquals("acc9", awarded.getString("account"));
        assertEquals("t5", awarded.getString("token"));
        until(() -> !replies("aiDetectRefresh").isEmpty());
        assertEquals("ntExtendFunc", replies("aiDetectRefresh").get(0).getString("stage"));
        // startIdentify reports only through aiDetectRefresh, never through fromAiDetect; exactly
        // one fail reply proves the valid call added none.
        assertTrue(game.fromAiDetect.isEmpty());
        assertEquals(1, replies("startIdentifyFail").size());
    }
}

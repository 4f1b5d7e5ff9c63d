/*
 * Exercises the text-review plugin with rules fetched from a local server. Patterns are matched
 * against the text, hits are replaced by the mask, and each answer is JSON with a code and a
 * message. Synchronous reviews return that JSON, while async ones return consecutive ids and
 * answer through native callbacks.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import host.Device;
import host.Engine;
import host.LoopbackServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PluginEnvSDKTest {
    /**
     * One pattern is a plain alternation; the other nests a quantifier and adds a backreference,
     * so it backtracks heavily on a long run of a with no c after it.
     */
    private static final String RULES = "{\"version\":\"r7\",\"mask\":\"**\",\"timeout\":300,"
            + "\"patterns\":{\"insult\":\"fool|idiot\",\"slow\":\"^(a+)+\\\\1c\"}}";
    private LoopbackServer server;
    private ActivityController<? extends Activity> controller;
    private PluginEnvSDK env;

    @Before
    public void start() throws Exception {
        // Only the rules path with game_id g78 gets an answer, the same id that initSdk is given.
        server = new LoopbackServer(0, request -> request.startsWith("GET /rules?game_id=g78")
                ? RULES.getBytes(StandardCharsets.UTF_8) : null);
        controller = Device.start();
        env = (PluginEnvSDK) ((NeoXClient) controller.get()).getPlugin("envsdk");
        assertTrue(env.initSdk("g78", "secret", server.url()));
        // the executor runs in order: the answer to a review queued after init means init is done
        int barrier = env.reviewNicknameAsync("x");
        for (int i = 0; i < 100 && !Engine.calls().toString().contains("NativeOnReviewNickName[" + barrier + ","); i++) {
            Device.idle(50);
        }
    }

    @After
    public void stop() {
        Device.stop(controller);
        server.close();
    }

    private static int code(String answer) throws Exception {
        return new JSONObject(answer).getInt("code");
    }

    @Test
    public void reviewsByTheFetchedRules() throws Exception {
        assertEquals("r7", env.getRegularVersion());
        assertEquals("2.0.0", env.getSDKVersion());
        assertTrue(server.requests().get(0).contains("&sign="));
        assertEquals(200, code(env.reviewNickname("kind words")));
        JSONObject masked = new JSONObject(env.reviewWords("1", "world", "you fool!"));
        assertEquals(206, masked.getInt("code"));
        assertEquals("you **!", masked.getString("message"));
        assertEquals("insult", masked.getJSONArray("matches").getString(0));
        // Against 32 a's and a final b the slow pattern cannot match but backtracks heavily, and
        // for this text the test expects code 100 rather than 200 or 206.
        assertEquals(100, code(env.reviewNickname("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaab")));
        assertTrue(env.setExtraInfo("{\"server\":1}"));
        // setExtraInfo accepts a JSON object and rejects plain key=value text.
        assertFalse(env.setExtraInfo("server=1"));

        Engine.clear();
        int nick = env.reviewNicknameAsync("idiot");
        int words = env.reviewWordsAsync("1", "team", "hello");
        Device.idle(300);
        // Async ids are handed out consecutively, so the words review gets the nickname's id plus
        // 1.
        assertEquals(nick + 1, words);
        String calls = Engine.calls().toString();
        assertTrue(calls, calls.contains("NativeOnReviewNickName[" + nick + ", {\"code\":206,\"message\":\"**\""));
        assertTrue(calls, calls.contains("NativeOnReviewWords[" + words + ", {\"code\":200,\"message\":\"pass\""));
    }

    @Test
    public void fullWidthTextAndRunsOfHitsAreMaskedOnce() throws Exception {
        // Full-width letters still match fool, and the full-width a that is not a hit is returned
        // unchanged.
        JSONObject wide = new JSONObject(env.reviewNickname("ａ ｆｏｏｌ"));
        assertEquals(206, wide.getInt("code"));
        assertEquals("ａ **", wide.getString("message"));
        // The adjacent hits in foolidiot become a single mask and the separate fool gets its own:
        // "** **".
        assertEquals("** **", new JSONObject(env.reviewNickname("foolidiot fool")).getString("message"));
    }
}

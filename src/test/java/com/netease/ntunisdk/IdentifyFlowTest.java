/*
 * Drives the identity check from the game's aiDetect4Login call through the identify screens to
 * the fromAiDetect answer the game hears, using IdentityGame's helpers. Each test logs in with a
 * token, confirms the guide dialog, then walks the screens: it opens the activity each parent
 * started, types into fields, clicks buttons, and hands each finished screen's result back to its
 * parent with back, innermost first. The result code a screen finishes with goes up the chain
 * unchanged and ends as the answer's ret. setUp builds a fresh logged-in game for every test, and
 * tearDown stops its client activity.
 */
package com.netease.ntunisdk;

import static com.netease.ntunisdk.IdentityGame.app;
import static com.netease.ntunisdk.IdentityGame.back;
import static com.netease.ntunisdk.IdentityGame.click;
import static com.netease.ntunisdk.IdentityGame.guide;
import static com.netease.ntunisdk.IdentityGame.open;
import static com.netease.ntunisdk.IdentityGame.toast;
import static com.netease.ntunisdk.IdentityGame.type;
import static com.netease.ntunisdk.IdentityGame.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.activity.FaceDetectActivity;
import com.netease.gl.glidentify.activity.FillUserProfileActivity;
import com.netease.gl.glidentify.activity.IdentifySdkEntryActivity;
import com.netease.gl.glidentify.activity.LoopUploadActivity;
import com.netease.gl.glidentify.activity.ParentSmsVerifyActivity;
import com.netease.gl.glidentify.activity.VerifyAccountRetryActivity;
import com.netease.gl.glidentify.activity.VerifyAccountSuccessActivity;
import com.netease.gl.glidentify.activity.WebActivity;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The identity check screen by screen, from the game's aiDetect4Login to its answer. */
@RunWith(RobolectricTestRunner.class)
public class IdentifyFlowTest {
    /**
     * ADULT_ID passes the form's number check. A copy one character short is rejected in the adult
     * test, and one with a different last digit leads to the mismatch retry screen.
     */
    private static final String ADULT_ID = "110105199003071239";
    /**
     * CHILD_ID is typed in the minor test, where the form leads to the guardian SMS screen instead
     * of straight to the face check.
     */
    private static final String CHILD_ID = "110105201803071237";
    private IdentityGame game;

    @Before
    public void setUp() throws Exception {
        // ready asserts that the login has already finished, so every test starts with an account
        // logged in.
        game = new IdentityGame().ready();
    }

    @After
    public void tearDown() {
        // Stops the client activity that the IdentityGame constructor started through Device.
        game.stop();
    }

    private ActivityController<IdentifySdkEntryActivity> login(String token) {
        // Sends aiDetect4Login through ntExtendFunc with the given token and the fixed account
        // acc1. The appeal check later expects account=acc1 in the web page's URL.
        game.call("{\"methodId\":\"aiDetect4Login\",\"token\":\"" + token + "\",\"account\":\"acc1\",\"timestamp\":1700000000}");
        // The entry screen is started from the client activity, so open waits for that start and
        // builds the screen.
        return open(game.client.get(), IdentifySdkEntryActivity.class);
    }

    /**
     * Returns the n-th fromAiDetect answer, counting from 1. It waits until exactly n answers have
     * arrived, so an extra answer arriving first would make the wait time out.
     */
    private JSONObject answer(int n) {
        until(() -> game.fromAiDetect.size() == n);
        return game.fromAiDetect.get(n - 1);
    }

    /** Face check, upload, check and match, ending on the success screen, backed out of. */
    private int faceToSuccess(android.app.Activity parent) {
        ActivityController<FaceDetectActivity> face = open(parent, FaceDetectActivity.class);
        ActivityController<LoopUploadActivity> upload = open(face.get(), LoopUploadActivity.class);
        ActivityController<VerifyAccountSuccessActivity> success = open(upload.get(), VerifyAccountSuccessActivity.class);
        // Backing out of the success screen finishes it. Each back call then returns a result to
        // its parent, innermost first, so the code faceToSuccess returns is the one the face
        // screen handed to parent.
        success.get().onBackPressed();
        back(success, upload.get());
        back(upload, face.get());
        return back(face, parent);
    }

    @Test
    public void adultChecksTheFormThenPassesFaceCheckAndUpload() throws Exception {
        ActivityController<IdentifySdkEntryActivity> entry = login("t1");
        // guide(true) presses confirm on the GuideDialog, after which the entry screen starts the
        // form.
        guide(true);
        ActivityController<FillUserProfileActivity> fill = open(entry.get(), FillUserProfileActivity.class);
        type(fill.get(), R.id.et_id, ADULT_ID);
        click(fill.get(), R.id.tv_next);
        // Only the number is filled in, so the real-name toast shows that the name is checked
        // before the number.
        assertEquals("请填写真实姓名", toast());
        type(fill.get(), R.id.et_name, "张三");
        // One character short of ADULT_ID, which fails the number format check with its own toast.
        type(fill.get(), R.id.et_id, "11010519900307123");
        click(fill.get(), R.id.tv_next);
        assertEquals("请输入正确的证件号码", toast());
        type(fill.get(), R.id.et_id, ADULT_ID);
        click(fill.get(), R.id.tv_next);
        // The same code 2 comes out of faceToSuccess, out of the form, and as the answer's ret,
        // with pass true.
        assertEquals(2, faceToSuccess(fill.get()));
        assertEquals(2, back(fill, entry.get()));
        JSONObject answer = answer(1);
        assertEquals(2, answer.getInt("ret"));
        assertTrue(answer.getBoolean("pass"));
        // After a pass, REQUIRE_AI_DETECT reads 0. The default of -1 would show that the property
        // was never set.
        assertEquals(0, SdkMgr.getInst().getPropInt("REQUIRE_AI_DETECT", -1));
        // the colours were flashed and each lit face went up with the video
        assertEquals(1, game.server.requests("/v1/certification/sdk/bio-detect/check/v2").size());
        assertEquals(2, game.server.requests("/v1/certification/sdk/nos/awarded").size());

        // next time the account's real name is known: the form only asks to confirm it
        entry = login("t1b");
        // No field is typed this time: tv_next goes straight on to the face check and ends with
        // the same code 2.
        guide(true);
        fill = open(entry.get(), FillUserProfileActivity.class);
        assertEquals("请确认身份证信息", ((TextView) fill.get().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("张*", ((TextView) fill.get().findViewById(R.id.tv_name)).getText().toString());
        click(fill.get(), R.id.tv_next);
        assertEquals(2, faceToSuccess(fill.get()));
    }

    @Test
    public void minorGoesThroughTheGuardianSmsThenTheFaceCheck() throws Exception {
        ActivityController<IdentifySdkEntryActivity> entry = login("t2");
        guide(true);
        ActivityController<FillUserProfileActivity> fill = open(entry.get(), FillUserProfileActivity.class);
        type(fill.get(), R.id.et_name, "小明");
        type(fill.get(), R.id.et_id, CHILD_ID);
        click(fill.get(), R.id.tv_next);
        // With CHILD_ID, the form's next step is ParentSmsVerifyActivity rather than the face
        // check.
        ActivityController<ParentSmsVerifyActivity> sms = open(fill.get(), ParentSmsVerifyActivity.class);
        type(sms.get(), R.id.et_name, "张三");
        // Ten digits, so tv_code refuses to send a code and shows the phone-number toast.
        type(sms.get(), R.id.et_phone, "1380000123");
        click(sms.get(), R.id.tv_code);
        assertEquals("请输入正确的手机号码", toast());
        type(sms.get(), R.id.et_phone, "13800001234");
        click(sms.get(), R.id.tv_code);
        // Sending the code goes through the server, so the toast is waited for rather than read at
        // once. The button then stays disabled.
        until(() -> "验证码已发送".equals(toast()));
        assertFalse(sms.get().findViewById(R.id.tv_code).isEnabled());
        type(sms.get(), R.id.et_sms_code, "001234");
        click(sms.get(), R.id.tv_next);
        // Here the code is 6 at every level, and the answer's pass is false even though the face
        // check reached the success screen.
        assertEquals(6, faceToSuccess(sms.get()));
        assertEquals(6, back(sms, fill.get()));
        assertEquals(6, back(fill, entry.get()));
        JSONObject answer = answer(1);
        assertEquals(6, answer.getInt("ret"));
        assertFalse(answer.getBoolean("pass"));
    }

    @Test
    public void idMismatchLeavesTheFormOpenUntilNoTryIsLeftThenAppeals() throws Exception {
        ActivityController<IdentifySdkEntryActivity> entry = login("t3");
        guide(true);
        ActivityController<FillUserProfileActivity> fill = open(entry.get(), FillUserProfileActivity.class);
        type(fill.get(), R.id.et_name, "张三");
        // Differs from ADULT_ID only in its last digit. The server does not match it to the name,
        // so the retry screen opens with the remaining-count tip visible.
        type(fill.get(), R.id.et_id, "110105199003071230");
        click(fill.get(), R.id.tv_next);
        ActivityController<VerifyAccountRetryActivity> retry = open(fill.get(), VerifyAccountRetryActivity.class);
        assertEquals(View.VISIBLE, retry.get().findViewById(R.id.tv_remain_count_tip).getVisibility());
        retry.get().onBackPressed();
        // Backing out of the retry screen returns code 0 and leaves the form open for another try.
        assertEquals(0, back(retry, fill.get()));
        assertFalse(fill.get().isFinishing());

        // Submitting again with nothing changed leads to a retry screen whose tv_first opens the
        // appeal page.
        click(fill.get(), R.id.tv_next);
        retry = open(fill.get(), VerifyAccountRetryActivity.class);
        // checkActivities(true) makes Robolectric refuse to start activities the manifest does not
        // declare, so the WebActivity start also checks that declaration.
        shadowOf(app()).checkActivities(true);
        click(retry.get(), R.id.tv_first);
        ActivityController<WebActivity> web = open(retry.get(), WebActivity.class);
        assertTrue(shadowOf(((android.webkit.WebView) web.get().findViewById(R.id.web))).getLastLoadedUrl().contains("account=acc1"));
        retry.get().onBackPressed();
        // Code 11 goes from the retry screen to the form to the entry screen and becomes the
        // answer's ret.
        assertEquals(11, back(retry, fill.get()));
        assertEquals(11, back(fill, entry.get()));
        assertEquals(11, answer(1).getInt("ret"));
    }

    @Test
    public void faceCheckThatRunsOutOfTimeOffersARetry() throws Exception {
        // A face-action max time of 1 makes the face check time out. The retry screen then starts
        // with VERIFY_CODE -998 and the timeout tip.
        game.server.faceActionMaxTime = 1;
        ActivityController<IdentifySdkEntryActivity> entry = login("t4");
        guide(true);
        ActivityController<FillUserProfileActivity> fill = open(entry.get(), FillUserProfileActivity.class);
        type(fill.get(), R.id.et_name, "张三");
        type(fill.get(), R.id.et_id, ADULT_ID);
        click(fill.get(), R.id.tv_next);
        ActivityController<FaceDetectActivity> face = open(fill.get(), FaceDetectActivity.class);
        ActivityController<VerifyAccountRetryActivity> retry = open(face.get(), VerifyAccountRetryActivity.class);
        assertEquals(-998, retry.getIntent().getIntExtra(VerifyAccountRetryActivity.VERIFY_CODE, 0));
        assertEquals("已超时，请重新尝试！", ((TextView) retry.get().findViewById(R.id.tv_tips)).getText().toString());
    }

    @Test
    public void serverVerdictsEndTheFlowWithTheirCodes() throws Exception {
        // With the current channel in closedChannels, the entry screen finishes by itself with ret
        // 15. Its result Intent carries the strategy extra.
        game.server.closedChannels.add(SdkMgr.getInst().getChannel());
        assertEquals(15, ended("t5").getInt("ret"));
        // entry is the field that ended has just set, so this reads the t5 entry screen's result.
        assertEquals("{\"gl_identify_strategy\":\"STRATEGY_1\"}", shadowOf(entry).getResultIntent().getStringExtra("gl_identify_result_ext"));
        game.server.closedChannels.clear();
        // Once closedChannels is cleared, the token alone decides the outcome: deny-906 ends with
        // ret 8, and deny-900 ends with ret 1 and pass true.
        assertEquals(8, ended("deny-906").getInt("ret"));
        JSONObject pass = ended("deny-900");
        assertEquals(1, pass.getInt("ret"));
        assertTrue(pass.getBoolean("pass"));
    }

    /**
     * Holds the entry screen that ended last opened, so the verdict test can read its result
     * Intent after ended returns.
     */
    private IdentifySdkEntryActivity entry;

    private JSONObject ended(String token) {
        // n is the index the next answer will have, so answer(n) waits for the answer this login
        // produces.
        int n = game.fromAiDetect.size() + 1;
        entry = login(token).get();
        // No screen is driven here; the entry screen has to finish by itself on the server's
        // verdict.
        until(() -> entry.isFinishing());
        return answer(n);
    }
}

/*
 * Tests the phone-link module end to end. The game calls ntExtendFunc with a JSON methodId; for
 * bindMobile the module starts MobileLinkActivity, which the test builds from the captured intent.
 * The test then drives the activity by typing into and tapping views of the current fragment, and
 * checks BindMobileServer's recorded calls, the account the server ends up with and the JSON reply
 * the module sends to the engine through extendFuncCall. Static singletons are reset before each
 * test because they keep state between tests that share the same JVM.
 */
package com.netease.mobile.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.huawei.hms.core.HmsCore;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UserConfig;
import com.netease.ntunisdk.GameSide;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import host.BindMobileServer;
import host.Device;
import host.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobileLinkTest {
    private ActivityController<? extends Activity> client;
    private ActivityController<MobileLinkActivity> link;
    private BindMobileServer server;
    private SdkBase sdk;

    @Before
    public void start() throws Exception {
        // Clears the session, module, dialog helper, guide timer and skin singletons, and puts the
        // LinkSettings values back to their defaults, so nothing from an earlier test carries
        // over.
        LinkSession.instance = null;
        MobileLink.instance = null;
        ProgressDialogHelper.instance = null;
        NonForceGuideTimer.instance = null;
        FontSkinManager.instance = null;
        LinkSettings.skinName = null;
        LinkSettings.progressVisible = true;
        Engine.clear();
        client = Device.start();
        sdk = (SdkBase) SdkMgr.getInst();
        server = Device.bindMobile;
        // The call list must start empty because serverCalls() is compared against the whole
        // sequence of calls.
        server.calls.clear();
        server.delayMs = 0;
    }

    @After
    public void stop() {
        // A test may already have destroyed the activity, as the error-reporting test does, so the
        // activity is only torn down when it is still alive.
        if (link != null && !link.get().isDestroyed()) {
            link.pause().stop().destroy();
        }
        Device.stop(client);
    }

    /** Runs the module's init again. */
    private int initModule() {
        // -1 stays in place if init does not call back synchronously, which would make the
        // asserted codes fail.
        final int[] code = {-1};
        ((SdkBase) sdk.getSdkInstMap().get("netease_bind_mobile")).init(c -> code[0] = c);
        return code[0];
    }

    /** The player signs in on the phone as user and logs in: the account server's answer is the login data. */
    private void signIn(String user) throws Exception {
        // The server's records for this user are later looked up under the user name, "@" and the
        // channel.
        HmsCore.signIn(user, user);
        sdk.setPropStr("USERINFO_UID", "role-1");
        sdk.setPropStr("USERINFO_HOSTID", "3");
        // Login must complete on the channel with code 0 before any phone-link call can use the
        // login data.
        assertEquals("loginDone[huawei, 0]", GameSide.login());
    }

    private MobileLinkActivity open() {
        // The module only asks for the activity to start, so it is built here from the captured
        // intent, and 400 ms of idling lets the first page load from the server.
        Intent started = shadowOf(client.get()).getNextStartedActivity();
        assertNotNull("no phone-link activity started", started);
        link = Robolectric.buildActivity(MobileLinkActivity.class, started).setup();
        Device.idle(400);
        return link.get();
    }

    private static String page(MobileLinkActivity a) {
        return a.pageManager.currentPage.pageName;
    }

    private static View view(MobileLinkActivity a, int id) {
        return a.pageManager.currentFragment.getView().findViewById(id);
    }

    private static void tap(MobileLinkActivity a, int id) {
        // The clock moves two seconds ahead before each tap, so taps are two seconds apart in
        // simulated time, and the idle after the tap lets the request and the page change finish.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view(a, id).performClick();
        Device.idle(400);
    }

    private static void type(MobileLinkActivity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /** The text of the newest tip on the activity. */
    private static String lastTip(Activity a) {
        // Searches the content views from the newest to the oldest for a tip's text view, and
        // returns null if there is none.
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            TextView text = content.getChildAt(i).findViewById(R.id.mobile_link__toast_text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    private static JSONObject reply() throws Exception {
        JSONObject last = null;
        for (String line : Engine.calls()) {
            // Keeps the last bindMobile reply and parses the text between "extendFuncCall[" and
            // the closing "]", so "extendFuncCall[{\"code\":0}]" gives {"code":0}; if there is no
            // reply the result is null.
            if (line.startsWith("extendFuncCall[") && line.contains("bindMobile")) {
                last = new JSONObject(line.substring("extendFuncCall[".length(), line.length() - 1));
            }
        }
        return last;
    }

    private List<String> serverCalls() {
        List<String> names = new ArrayList<>();
        for (String call : server.calls) {
            // Keeps the text before the first space, so "send_sms ..." becomes "send_sms"; an
            // entry with no space would throw.
            names.add(call.substring(0, call.indexOf(' ')));
        }
        return names;
    }

    @Test
    public void initSetsHostOnePassAndSkinOnlyWithAGameId() {
        // Startup init has already set the feature flag and reported success for the module.
        assertEquals(1, sdk.getPropInt("FEATURE_HAS_BIND_MOBILE", 0));
        assertTrue(Engine.calls().toString(), Engine.calls().contains("finishInit[netease_bind_mobile, 0]"));
        sdk.setPropStr("SKIN_TYPE", "default");
        sdk.setPropStr("CHANNEL_BIND_MOBILE_HOST", "https://" + server.url().substring("http://".length()));
        assertEquals(0, initModule());
        assertEquals(server.url().replace("http", "https"), LinkSettings.baseUrl);
        // Here the one-pass business id is the game id "g78" followed by "-one-pass".
        assertEquals("g78-one-pass", LinkSession.getInstance().ydBusinessId);
        assertEquals("default", LinkSettings.skinName);
        assertEquals("g78", LinkSession.getInstance().gameId);
        // Without a game id, init reports 1 instead of 0.
        sdk.setPropStr("JF_GAMEID", "");
        assertEquals(1, initModule());
    }

    @Test
    public void bindMobileLinksANewPhoneBySms() throws Exception {
        signIn("u1");
        // Scene 0 for an account with no linked phone opens OtherMobilePage.
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"bindMobile\",\"scene\":0}");
        MobileLinkActivity a = open();
        assertEquals("OtherMobilePage", page(a));
        type(a, R.id.mobile_link__phone, "13800000000");
        tap(a, R.id.mobile_link__send_sms);
        // The server stores numbers as "86-" plus the local number and returns the SMS code it
        // issued for that user and number.
        String code = server.code("u1@huawei", "86-13800000000");
        assertNotNull(server.calls.toString(), code);
        type(a, R.id.mobile_link__sms, code);
        tap(a, R.id.btn_mobile_link__link_phone);
        assertEquals("AccountStatusPage", page(a));
        tap(a, R.id.btn_mobile_link__confirm);
        JSONObject reply = reply();
        assertEquals(0, reply.getInt("code"));
        assertEquals(1, reply.getInt("bindStatus"));
        assertEquals(0, reply.getJSONObject("result").getInt("code"));
        assertEquals("86-13800000000", server.user("u1@huawei").bound);
        // The whole request sequence must match exactly: config, then query_v2, send_sms and
        // update.
        assertEquals(List.of("config", "query_v2", "send_sms", "update"), serverCalls());
        assertTrue(a.isFinishing());
    }

    @Test
    public void onePassLinksThisPhonesNumber() throws Exception {
        // Init runs again after the line number is set, and this time the first page is
        // YdPhoneStage, which links that number as "86-13800000001".
        shadowOf(client.get().getSystemService(TelephonyManager.class)).setLine1Number("+8613800000001");
        signIn("u7");
        initModule();
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"bindMobile\",\"scene\":0}");
        MobileLinkActivity a = open();
        assertEquals("YdPhoneStage", page(a));
        ((ToggleButton) view(a, R.id.mobile_link__checkbox)).setChecked(true);
        tap(a, R.id.btn_mobile_link__confirm);
        assertEquals("AccountStatusPage", page(a));
        tap(a, R.id.btn_mobile_link__confirm);
        assertEquals(0, reply().getInt("code"));
        assertEquals("86-13800000001", server.user("u7@huawei").bound);
    }

    @Test
    public void changingTheLinkedPhoneChecksTheOldOneAndMovesTheGames() throws Exception {
        server.user("u2@huawei").bound = "86-13900000000";
        signIn("u2");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"bindMobile\",\"scene\":1}");
        MobileLinkActivity a = open();
        assertEquals("CurrentPhonePage", page(a));
        // The linked number is shown with its middle digits masked: the first three and the last
        // four digits stay.
        assertEquals("139****0000", ((TextView) view(a, R.id.tv_mobile_link__current_phone)).getText().toString());
        tap(a, R.id.btn_mobile_link__confirm);
        assertEquals("UpdateVerifyPage", page(a));
        // The old number is checked first (check_bound_mobile), then the new one is linked by SMS
        // (update), then the old one is confirmed by a second SMS (update_bound_games).
        type(a, R.id.mobile_link__phone, "13900000000");
        tap(a, R.id.btn_mobile_link__confirm);
        assertEquals("OtherMobilePage", page(a));
        type(a, R.id.mobile_link__phone, "13700000000");
        tap(a, R.id.mobile_link__send_sms);
        type(a, R.id.mobile_link__sms, server.code("u2@huawei", "86-13700000000"));
        tap(a, R.id.btn_mobile_link__link_phone);
        assertEquals("SmsVerifyStage", page(a));
        tap(a, R.id.mobile_link__send_sms);
        type(a, R.id.mobile_link__sms, server.code("u2@huawei", "86-13900000000"));
        tap(a, R.id.btn_mobile_link__confirm);
        assertEquals("AccountStatusPage", page(a));
        tap(a, R.id.btn_mobile_link__confirm);
        assertEquals(0, reply().getInt("code"));
        assertEquals(List.of("config", "query_v2", "check_bound_mobile", "send_sms", "update", "send_sms", "update_bound_games"),
                serverCalls());
        assertNull(server.user("u2@huawei").history);
    }

    @Test
    public void missingLoginDataBadInputAndAnUnreachableServerAreReported() throws Exception {
        // Before any login the module answers at once with code 2 and bindStatus 0, and echoes the
        // caller's tag.
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"bindMobile\",\"scene\":0,\"tag\":\"a\"}");
        Device.idle(100);
        assertEquals(2, reply().getInt("code"));
        assertEquals(0, reply().getInt("bindStatus"));
        assertEquals("a", reply().getString("tag"));

        signIn("u3");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"bindMobile\",\"scene\":0}");
        MobileLinkActivity a = open();
        // An empty phone field and then an empty SMS field each give their own tip, and the page
        // stays the same.
        tap(a, R.id.btn_mobile_link__link_phone);
        assertEquals(a.getString(R.string.mobile_link__error_phone_null), lastTip(a));
        type(a, R.id.mobile_link__phone, "13600000000");
        tap(a, R.id.btn_mobile_link__link_phone);
        assertEquals(a.getString(R.string.mobile_link__error_sms_null), lastTip(a));
        tap(a, R.id.mobile_link__send_sms);
        // Chooses a code that cannot match the one issued: "111111" when the issued code is
        // "000000", and "000000" otherwise.
        type(a, R.id.mobile_link__sms, "000000".equals(server.code("u3@huawei", "86-13600000000")) ? "111111" : "000000");
        tap(a, R.id.btn_mobile_link__link_phone);
        assertEquals("wrong SMS code", lastTip(a));
        assertEquals("OtherMobilePage", page(a));
        // Closing the activity without linking a phone reports code 1.
        link.pause().stop().destroy();
        assertEquals(1, reply().getInt("code"));

        sdk.setPropStr("CHANNEL_BIND_MOBILE_HOST", "http://127.0.0.1:1"); // nothing listens there
        initModule();
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"bindMobile\",\"scene\":0}");
        open();
        // Opening the page against a server that cannot be reached reports code 103.
        assertEquals(103, reply().getInt("code"));
    }

    @Test
    public void loginPluginEchoesTheCodeOffANetEaseChannel() {
        Engine.clear();
        // the login chain asks each login plug-in in turn: here only the phone-link one
        SdkBase mobileLink = (SdkBase) ((SdkBase) SdkMgr.getInst()).getSdkInstMap().get("netease_bind_mobile");
        // A loginPlugin call echoes its loginDoneCode as a loginDone record and starts no
        // activity.
        mobileLink.extendFunc("{\"methodId\":\"loginPlugin\",\"loginDoneCode\":0}");
        mobileLink.extendFunc("{\"methodId\":\"loginPlugin\",\"loginDoneCode\":5}");
        Device.idle(100);
        List<String> done = new ArrayList<>();
        for (String line : Engine.calls()) {
            if (line.startsWith("loginDone[")) {
                // Keeps the text after the last ", ", so "loginDone[x, 5]" gives "5]".
                done.add(line.substring(line.lastIndexOf(',') + 2));
            }
        }
        assertEquals(List.of("0]", "5]"), done);
        assertNull(shadowOf(client.get()).getNextStartedActivity());
    }

    /** A related-login service that asks for the given guide. */
    private static final class GuideService implements RelatedLoginHandler {
        final UserConfig config = new UserConfig();
        final int type;
        boolean switchedOn;

        GuideService(int type) {
            this.type = type;
        }

        @Override
        public void checkGuide(Activity activity, RelatedLoginCallback callback) {
            CheckGuideResp resp = new CheckGuideResp();
            resp.guideType = type;
            resp.skipTime = 1;
            callback.onSuccess(resp);
        }

        @Override
        public void updateRelatedLoginStatus(boolean enabled, String scene, Activity activity, RelatedLoginCallback callback) {
            switchedOn = enabled;
            callback.onSuccess(null);
        }

        @Override
        public UserConfig getUserConfig() {
            return config;
        }

        @Override
        public void openMobileDisabledPage(String scene, RelatedLoginCallback callback) {
            callback.onFailure(-1, "none");
        }
    }

    /**
     * Installs the fake service, runs the login guide check and returns the value passed to the
     * callback, or null if the callback never ran. A null button taps nothing; "skip" waits for
     * the skip view on the activity to become visible; "close" taps the close icon and any other
     * value taps confirm, both in the current fragment.
     */
    private Boolean guide(int type, String button) {
        LinkSession.getInstance().relatedLoginHandler = new GuideService(type);
        final Boolean[] passed = {null};
        MobileLink.getInst().checkGuideInLogin(new UserData("u4", "{}", "r", "1", null), p -> passed[0] = p);
        MobileLinkActivity a = open();
        if (button != null) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            View target = a.findViewById(R.id.tv_mobile_link__skip);
            if (!"skip".equals(button)) {
                target = view(a, "close".equals(button) ? R.id.iv_mobile_link__close : R.id.btn_mobile_link__confirm);
            } else {
                Device.idle(1200); // the skip time
                assertEquals(View.VISIBLE, target.getVisibility());
            }
            target.performClick();
            Device.idle(200);
        }
        return passed[0];
    }

    @Test
    public void loginGuideFollowsTheGuideType() throws Exception {
        // Type 0 passes without showing a choice. Type 1 closed gives false and stays on
        // RelatedLoginFragment. Type 2 skipped and type 3 confirmed both pass, and type 3 leaves
        // GuidePage showing.
        assertEquals(Boolean.TRUE, guide(0, null));
        assertEquals(Boolean.FALSE, guide(1, "close"));
        assertEquals("RelatedLoginFragment", page(link.get()));
        assertEquals(Boolean.TRUE, guide(2, "skip"));
        assertEquals(Boolean.TRUE, guide(3, "confirm"));
        assertEquals("GuidePage", page(link.get()));
    }

    @Test
    public void setLoadingUIVisibleHidesAndShowsTheLoadingDialog() throws Exception {
        signIn("u5");
        // Requests are delayed 500 ms so the loading dialog is still up when its visibility is
        // checked.
        server.delayMs = 500;
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"setLoadingUIVisible\",\"visible\":\"0\"}");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"bindMobile\",\"scene\":0}");
        link = Robolectric.buildActivity(MobileLinkActivity.class, shadowOf(client.get()).getNextStartedActivity()).setup();
        LoadingDialog loading = ProgressDialogHelper.getInstance().dialog;
        assertEquals(loading, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // "0" hides the dialog's window but leaves the dialog showing; the next call, with a
        // lower-case methodId, sets "1".
        assertEquals(View.INVISIBLE, loading.getWindow().getDecorView().getVisibility());
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"setloadinguivisible\",\"visible\":\"1\"}");
        assertTrue(loading.isShowing());
        Device.idle(1500);
        // Once the delayed request has finished, the dialog is dismissed and the helper drops its
        // reference to it.
        assertFalse(loading.isShowing());
        assertNull(ProgressDialogHelper.getInstance().dialog);
    }

    private static void run(File dir, String... command) throws Exception {
        // Runs the command in dir with stderr merged into stdout, and fails with that output
        // unless the exit code is 0.
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    /** A skin package: version 1.9.0, its own font_h4 colour, signed with a new key. */
    private static File skinPackage(String color) throws Exception {
        File dir = Files.createTempDirectory("skin").toFile();
        new File(dir, "res/values").mkdirs();
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.netease.mobile.link.skin\" android:versionCode=\"1\" android:versionName=\"1.9.0\"/>");
        Files.writeString(new File(dir, "res/values/colors.xml").toPath(),
                "<resources><color name=\"mobile_link__font_h4\">" + color + "</color></resources>");
        run(dir, "aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S", "res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "unsigned.apk");
        run(dir, "keytool", "-genkeypair", "-keystore", "skin.p12", "-storetype", "PKCS12", "-storepass", "skinpass",
                "-alias", "skin", "-keyalg", "RSA", "-dname", "CN=skin", "-validity", "30");
        run(dir, "jarsigner", "-keystore", "skin.p12", "-storepass", "skinpass", "-signedjar", "skin.apk", "unsigned.apk", "skin");
        return new File(dir, "skin.apk");
    }

    @Test
    public void setSkinLoadsASignedSkinPackageAndThePagesTakeItsColours() throws Exception {
        File skin = skinPackage("#ff00aa00");
        server.user("u6@huawei").bound = "86-13500000000";
        signIn("u6");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"setSkin\",\"path\":\"" + skin.getAbsolutePath() + "\"}");
        // The skin loads asynchronously, so this polls up to 50 times with 100 ms of idling
        // between checks.
        for (int i = 0; i < 50 && !FontSkinManager.getInstance().isFontReady(); i++) {
            Device.idle(100);
        }
        assertTrue(FontSkinManager.getInstance().isFontReady());
        assertEquals("com.netease.mobile.link.skin", FontSkinManager.getInstance().fontState.skinInfo.packageName);
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"bindMobile\",\"scene\":1}");
        MobileLinkActivity a = open();
        // The colour written into the package, "#ff00aa00", shows up as 0xff00aa00 on the
        // current-phone text.
        assertEquals(0xff00aa00, ((TextView) view(a, R.id.tv_mobile_link__current_phone)).getCurrentTextColor());

        File unsigned = new File(skin.getParentFile(), "unsigned.apk");
        // The unsigned build of the same package is not taken up: the font is no longer ready and
        // the skin name is "default".
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"setSkin\",\"path\":\"" + unsigned.getAbsolutePath() + "\"}");
        Device.idle(1000);
        assertFalse(FontSkinManager.getInstance().isFontReady());
        assertEquals("default", LinkSettings.skinName);
    }

    @Test
    public void flowOrdinalsRouteStatusPagesAndSubFlows() {
        // A fresh ApiConfig has no linked mobile, so the sub-flow for Update is 1 until linkMobile
        // is set, after which it is 3.
        LinkSession.getInstance().account = new ApiConfig();
        assertEquals(RoleUpgradePage.class.getName(), PageRouter.forStatus(PageType.RoleUpgrade, null).pageClass);
        assertEquals(VerifyPage.class.getName(), PageRouter.forStatus(PageType.Verify, null).pageClass);
        assertEquals(VerifyPage.class.getName(), PageRouter.forStatus(PageType.Status_Verify, null).pageClass);
        assertEquals(UpdateVerifyPage.class.getName(), PageRouter.forStatus(PageType.ForceUpdate, null).pageClass);
        assertEquals(PageType.Update, PageRouter.forStatus(PageType.Update, null).type);
        assertEquals(CurrentPhonePage.class.getName(), PageRouter.forStatus(PageType.Status, null).pageClass);
        assertEquals(1, BindMobileUpdateRequest.getSubFlowType(PageType.Link));
        assertEquals(3, BindMobileUpdateRequest.getSubFlowType(PageType.Status_Update));
        assertEquals(2, BindMobileUpdateRequest.getSubFlowType(PageType.Status_Verify));
        assertEquals(1, BindMobileUpdateRequest.getSubFlowType(PageType.Update));
        LinkSession.getInstance().account.linkMobile = "139****0000";
        assertEquals(3, BindMobileUpdateRequest.getSubFlowType(PageType.Update));
        assertEquals(2, BindMobileUpdateRequest.getSubFlowType(PageType.Verify));
    }
}

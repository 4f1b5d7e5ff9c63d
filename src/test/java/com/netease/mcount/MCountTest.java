/*
 * Tests MCountAgent, which stores events in an EventDatabase per app key and uploads them as
 * batches to /client/sdk/clientlog_batch on the local AnalyticsServer. setUp shortens the served
 * upload_interval from 60 to 1 so uploads happen within the polling window, and tearDown restores
 * the config and resets the server. startAgent brings an agent up the way the phone-link module
 * does, stored counts the events still waiting, and posted joins all uploaded bodies. Each test
 * uses its own app key, so neither the databases nor the config requests of different tests
 * overlap.
 */
package com.netease.mcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mcount.storage.sqlite.EventDatabase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.utils.MobileLinkUtils;

import host.AnalyticsServer;
import host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MCountTest {
    private AnalyticsServer server;
    /**
     * Keeps the served config text exactly as it was, so that tearDown can put it back after the
     * tests have edited it.
     */
    private String config;
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        controller = Device.start();
        activity = controller.get();
        server = Device.analytics;
        config = server.mcountConfig;
        // This is a plain text replace, so it only works while the server's config contains
        // exactly "\"upload_interval\":60"; otherwise uploads stay slow and the awaits time out.
        server.mcountConfig = config.replace("\"upload_interval\":60", "\"upload_interval\":1");
    }

    @After
    public void tearDown() {
        Device.stop(controller);
        server.mcountConfig = config;
        server.reset();
    }

    /** What MobileLink.init does for the phone-link module's agent (its start set the hosts). */
    private MCountAgent startAgent(String appKey) throws Exception {
        // The instance is keyed by the app key and the fixed channel string that stored() also
        // uses.
        MCountAgent agent = MCountAgent.getInstance(appKey, "huawei");
        agent.init(activity, 0, "huawei");
        agent.markMainInst();
        ClientLogAgent.getInst().init(MobileLinkUtils.CLIENT_LOG_HANDLE);
        // Waits for this agent's config request; the trailing "&" keeps the app key "upload" from
        // also matching a longer key that starts with it.
        await(() -> !server.find("GET /config?api_ver=2&app_key=" + appKey + "&").isEmpty());
        return agent;
    }

    private long stored(String appKey) {
        // Zero means every logged event was uploaded and deleted, or was never stored.
        return EventDatabase.getInstance(activity, appKey, "huawei").getEventCount();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // This allows up to 200 checks with 50 ms of idling each, about 10 s in all.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Device.idle(50);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * The bodies of every batch are joined so that a search can find events that went out in
     * separate uploads.
     */
    private String posted() {
        StringBuilder sb = new StringBuilder();
        for (AnalyticsServer.Request r : server.find("POST /client/sdk/clientlog_batch")) {
            sb.append(r.body);
        }
        return sb.toString();
    }

    @Test
    public void storedEventsArePostedSignedAndClearedAfter200() throws Exception {
        MCountAgent agent = startAgent("upload");
        HashMap<String, Object> click = new HashMap<>();
        click.put("page_name", "home");
        click.put("button_name", "ok");
        agent.logEvent(activity, "click", click);
        agent.logPageSwitch(activity, "shop");
        Map<String, Object> log = new HashMap<>();
        log.put("step", "netease_bind_mobile_start");
        MobileLinkUtils.saveClientLog(activity, log);
        // The test waits until all three logged items are posted and the store is empty, since a
        // 200 answer should clear what was sent.
        await(() -> posted().contains("netease_bind_mobile_start") && posted().contains("shop") && stored("upload") == 0);
        AnalyticsServer.Request first = server.find("POST /client/sdk/clientlog_batch").get(0);
        assertTrue(first.body.contains("\"gameid\":\"g78\""));
        assertTrue(first.headers.containsKey("Gas3-clientlog-signature"));
        // A click whose page_name is "home" is posted with the step "<channel>-click-home".
        assertTrue(posted().contains("\"step\":\"" + SdkMgr.getInst().getChannel() + "-click-home\""));
    }

    @Test
    public void failedUploadKeepsEventsAndMissingLogKeySendsNothing() throws Exception {
        // Every batch upload for this path is answered with 500, so after the first attempt the
        // one page-switch event must still be stored.
        server.answer("/client/sdk/clientlog_batch", 500, "");
        MCountAgent agent = startAgent("failing");
        agent.logPageSwitch(activity, "home");
        await(() -> !server.find("POST /client/sdk/clientlog_batch").isEmpty());
        Device.idle(200);
        assertEquals(1, stored("failing"));

        // With an empty log key, uploadLog empties the store without posting anything, so the
        // count of POST requests stays the same.
        SdkMgr.getInst().setPropStr("JF_LOG_KEY", "");
        Device.idle(500);
        int posts = server.find("POST").size();
        agent.uploadLog(activity);
        await(() -> stored("failing") == 0);
        assertEquals(posts, server.find("POST").size());
    }

    @Test
    public void clickInTrackedActivityBecomesEventWithTrackName() throws Exception {
        MCountAgent agent = startAgent("clicks");
        // The tracker's name "LobbyPage" becomes part of the step of every click it records; pause
        // and resume let the tracker see the activity resume.
        agent.registerActivityTracker(activity, new ITrackerHelper() {
            public String getAppKey() { return "clicks"; }
            public String getLibTag() { return "huawei"; }
            public boolean isIgnored() { return false; }
            public String getTrackName(Context context) { return "LobbyPage"; }
            public Map<String, Object> getTrackProperties(Context context) { return null; }
        });
        controller.pause().resume();
        Button buy = new Button(activity);
        // The tag "mcount_buy" is later posted as the button_name "buy", so the event is named
        // after the part that follows the prefix.
        buy.setTag("mcount_buy");
        final boolean[] handled = {false};
        buy.setOnClickListener(v -> handled[0] = true);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(buy);
        // The layout pass lets the tracker reach the newly added button, and the click must still
        // run the button's own listener, which handled[0] checks.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        buy.performClick();
        assertTrue(handled[0]);
        await(() -> posted().contains("\"step\":\"" + SdkMgr.getInst().getChannel() + "-click-LobbyPage\""));
        assertTrue(posted().contains("\"button_name\":\"buy\""));
    }

    @Test
    public void clientLogAgentIsDisabledUntilInitThenForwardsToMainAgent() throws Exception {
        startAgent("clientlog");
        Constructor<ClientLogAgent> make = ClientLogAgent.class.getDeclaredConstructor();
        make.setAccessible(true);
        // The private constructor gives an agent that has not been through init, and it reports
        // disabled until init is called.
        ClientLogAgent fresh = make.newInstance();
        assertTrue(fresh.isDisabled());
        // Logs saved before init or while the agent is disabled are dropped; only "after_init" may
        // reach the server.
        fresh.saveClientLog(activity, "{\"step\":\"before_init\"}", false);
        fresh.init(MobileLinkUtils.CLIENT_LOG_HANDLE);
        assertFalse(fresh.isDisabled());
        fresh.setDisabled(true);
        fresh.saveClientLog(activity, "{\"step\":\"while_disabled\"}", false);
        fresh.setDisabled(false);
        fresh.saveClientLog(activity, "{\"step\":\"after_init\"}", false);
        await(() -> posted().contains("after_init"));
        assertFalse(posted().contains("before_init"));
        assertFalse(posted().contains("while_disabled"));
    }

    @Test
    public void serverConfigDropsExcludedKeysStepsAndLevelsNumbersTransactionsAndTurnsTrackingOff() throws Exception {
        // The server now excludes the key "banned", keeps only ERROR and above, and drops any step
        // that matches ".*-page-secret".
        server.mcountConfig = server.mcountConfig.replace("\"exclude_keys\":[]", "\"exclude_keys\":[\"banned\"]")
                .replace("\"log_level\":\"INFO\"", "\"log_level\":\"ERROR\",\"exclude_step_pattern\":\".*-page-secret\"");
        MCountAgent agent = startAgent("rules");
        Device.idle(300);
        agent.logEvent(activity, "banned");
        agent.logPageSwitch(activity, "secret");
        agent.logWarning(activity, "warned");
        agent.logError(activity, "erred");
        // Only the fatal log falls inside the transaction, so it alone should carry transaction_id
        // "t1", while the warning is dropped for its level and the error is kept.
        agent.startTransaction(activity);
        agent.logFatal(activity, "fatal");
        agent.endTransaction();
        agent.logPageSwitch(activity, "open");
        await(() -> posted().contains("\"page_name\":\"open\"") && posted().contains("erred"));
        assertFalse(posted().contains("banned"));
        assertFalse(posted().contains("secret"));
        assertFalse(posted().contains("warned"));
        assertTrue(posted().contains("\"transaction_id\":\"t1\""));
        // Splitting on the text gives one more part than there are occurrences, for example "a
        // transaction_id b" gives 2 parts and so 1 occurrence.
        assertEquals(1, posted().split("transaction_id").length - 1);

        // With tracking switched off in the config, a page switch is not even stored.
        server.mcountConfig = server.mcountConfig.replace("\"enabled\":true", "\"enabled\":false");
        MCountAgent off = startAgent("off");
        Device.idle(300);
        off.logPageSwitch(activity, "home");
        Device.idle(300);
        assertEquals(0, stored("off"));
    }
}

/*
 * The module's process-wide singleton. The static setters fill LinkSettings, LinkSession and the
 * analytics hosts. init must come next, because it records the Activity that every flow is
 * launched from. linkMobile and checkGuideInLogin each keep exactly one caller callback and start
 * MobileLinkActivity. MobileLinkActivity calls onFlowFinished exactly once per flow, which hands
 * the code to whichever callback is waiting and clears both.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.DefaultUrls;
import com.netease.mcount.MCountAgent;
import com.netease.mcount.clientlog.ClientLogHost;
import com.netease.mobile.link.relatelogin.CheckGuideCallback;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.utils.MobileLinkUtils;

/**
 * The phone-link module's entry: settings, then linkMobile (the link/status flows) and
 * checkGuideInLogin (the guide at login), each shown in MobileLinkActivity.
 */
public final class MobileLink {
    /** game scene numbers of linkMobile, in order */
    public static final PageType[] SCENES = {PageType.Link, PageType.Status, PageType.Verify,
            PageType.Update, PageType.ForceUpdate, PageType.RoleUpgrade};

    /**
     * Created lazily by getInst; there is no other assignment in this class.
     */
    public static MobileLink instance;
    public Activity activity;
    /**
     * At most one of linkCallback and guideCallback is non-null after a flow starts, because each
     * entry point clears the other.
     */
    public Callback linkCallback;
    public CheckGuideCallback guideCallback;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized MobileLink getInst() {
        if (instance == null) {
            instance = new MobileLink();
        }
        return instance;
    }

    /**
     * A host without a scheme is reached over https.
     */
    public static void setMobileLinkHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            LinkSettings.baseUrl = host.contains("://") ? host : "https://" + host;
        }
    }

    /**
     * Page and click events go to the analysis host; the client log to the log host. The
     * HTTPDNS entries are the analysis library's own.
     */
    public static void setMCountHost(String analysisHost, String clientLogHost, String dnsEntryHost,
            String dnsAnycastIp, String dnsAnycastHost) {
        if (!TextUtils.isEmpty(clientLogHost)) {
            ClientLogHost.getInstance().setBaseUrl(clientLogHost.contains("://") ? clientLogHost : "https://" + clientLogHost);
        }
        if (!TextUtils.isEmpty(analysisHost)) {
            // The release URL and the test URL are both set to the same host.
            DefaultUrls.RELEASE_URL = DefaultUrls.TEST_URL = analysisHost.contains("://") ? analysisHost : "https://" + analysisHost;
        }
        if (!TextUtils.isEmpty(dnsEntryHost)) {
            Consts.HTTP_DNS_ENTRY_URL = dnsEntryHost.contains("://") ? dnsEntryHost : "https://" + dnsEntryHost;
        }
        if (!TextUtils.isEmpty(dnsAnycastIp)) {
            // The anycast IP is stored as given, without adding any scheme.
            Consts.DEFAULT_ANYCAST_IP = dnsAnycastIp;
        }
    }

    public static void enableOnePass(String businessId) {
        // Stored in the session; MobileLinkActivity.onSaveInstanceState saves it under
        // "yd_business_id".
        LinkSession.getInstance().ydBusinessId = businessId;
    }

    public static void setSkin(String skin) {
        LinkSettings.skinName = skin;
    }

    /**
     * Unlike setSkin, this loads the font for the activity immediately instead of waiting for
     * init.
     */
    public static void updateSkin(Activity activity, String skin) {
        LinkSettings.skinName = skin;
        FontSkinManager.getInstance().loadFont(activity, skin);
    }

    public static void setLoadingUIVisible(boolean visible) {
        LinkSettings.progressVisible = visible;
        ProgressDialogHelper.getInstance().setDialogVisible(visible);
    }

    /**
     * Must run before linkMobile or checkGuideInLogin; until then, activity is null and both entry
     * points end at once.
     */
    public void init(Activity activity, String gameId, String appChannel, String loginChannel) {
        this.activity = activity;
        LinkSession session = LinkSession.getInstance();
        // The application context is kept rather than the activity, so the session does not hold
        // the activity itself.
        session.context = activity.getApplicationContext();
        session.gameId = gameId;
        session.appChannel = appChannel;
        session.loginChannel = loginChannel;
        Analytics.getInstance().appKey = gameId;
        Analytics.getInstance().channel = appChannel;
        ClientLogAgent.getInst().init(MobileLinkUtils.CLIENT_LOG_HANDLE);
        MCountAgent agent = Analytics.getInstance().getAgent();
        agent.setAppChannel(appChannel);
        agent.setLoginChannel(loginChannel);
        agent.init(activity, 0, appChannel);
        agent.markMainInst();
        FontSkinManager.initInstance(activity);
        // A skin set through setSkin before init is applied here.
        if (!TextUtils.isEmpty(LinkSettings.skinName)) {
            FontSkinManager.getInstance().loadFont(activity, LinkSettings.skinName);
        }
    }

    public void setDebug(boolean debug) {
        // 5 logs nothing at all; 2 lets everything above verbose through.
        Logger2.logBuffer.level = debug ? 2 : 5;
    }

    /**
     * Scenes outside SCENES start the link flow.
     */
    public void linkMobile(int scene, UserData userData, Callback callback) {
        // The user is stored before the checks, so the session holds this user even when the flow
        // does not start.
        LinkSession.getInstance().updateUser(userData);
        Analytics.getInstance().setUserId(userData.uid);
        if (activity == null || LinkSession.getInstance().account == null) {
            // No activity is launched. The caller gets code 2 with bind status 0.
            callback.onFinish(2, 0);
            return;
        }
        // For example, scene 2 gives Verify. Scenes -1 and 6 both fall outside SCENES and give
        // Link.
        PageType type = scene >= 0 && scene < SCENES.length ? SCENES[scene] : PageType.Link;
        linkCallback = callback;
        guideCallback = null;
        start(type, false);
    }

    public void checkGuideInLogin(UserData userData, CheckGuideCallback callback) {
        LinkSession.getInstance().updateUser(userData);
        if (activity == null || LinkSession.getInstance().account == null) {
            // A guide that cannot run counts as passed.
            callback.onResult(true);
            return;
        }
        guideCallback = callback;
        linkCallback = null;
        start(PageType.GuideInLogin, true);
    }

    /**
     * Both session values are reset before every flow, so nothing left over from a previous flow
     * carries into this one.
     */
    public void start(PageType type, boolean guide) {
        // returnSuccess starts out true here, so a flow that never changes it reports 0 when
        // closed.
        LinkSession.getInstance().setReturnSuccess(true);
        LinkSession.getInstance().guideResp = new CheckGuideResp();
        Intent intent = new Intent(activity, MobileLinkActivity.class);
        intent.putExtra(MobileLinkActivity.EXTRA_FLOW, type.name());
        intent.putExtra(MobileLinkActivity.EXTRA_GUIDE, guide);
        activity.startActivity(intent);
    }

    /**
     * The flow has ended with code (0 done, 1 closed before it was done, 10x errors); the guide
     * passes unless it was refused or failed.
     */
    public void onFlowFinished(int code) {
        ApiConfig account = LinkSession.getInstance().account;
        // 1 when the account has a non-empty linked mobile, otherwise 0.
        int bindStatus = account != null && !TextUtils.isEmpty(account.linkMobile) ? 1 : 0;
        Callback link = linkCallback;
        CheckGuideCallback guide = guideCallback;
        // Both fields are cleared before any callback runs, so a callback that starts a new flow
        // keeps its own newly stored callback.
        linkCallback = null;
        guideCallback = null;
        if (link != null) {
            link.onFinish(code, bindStatus);
        }
        if (guide != null) {
            // Only code 0 counts as passing the guide.
            guide.onResult(code == 0);
        }
    }
}

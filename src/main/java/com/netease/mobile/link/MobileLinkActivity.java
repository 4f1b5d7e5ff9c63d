/*
 * Hosts the pages of one flow. onCreate restores the session after a recreate and installs the
 * skin inflater factory. It then starts either the related-login guide check or the flow's first
 * task. Pages switch through pageManager, and back navigation follows each page's backKey. Every
 * ending (a FlowCallback call, the back key with no target, or onDestroy) goes through report.
 * report is guarded so that MobileLink.onFlowFinished hears exactly one code per activity.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import com.netease.mcount.listener.ITrackerHelper;

/**
 * Hosts the pages of one flow. It starts with the guide check (login guide) or with the flow's
 * first task, and ends through callback, which reports to MobileLink once.
 */
public final class MobileLinkActivity extends FragmentActivity implements ITrackerHelper {
    public static final String EXTRA_FLOW = "mobile_link_flow";
    public static final String EXTRA_GUIDE = "mobile_link_guide";

    public PageManager pageManager;
    public LinkCallback2 callback;
    public PageType flow;
    public String pageName;
    /**
     * Set by the first report; every later call, including the one from onDestroy, is ignored.
     */
    public boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A LayoutInflater accepts a factory only once, so it is set before super.onCreate can
        // install one of its own.
        getLayoutInflater().setFactory(new SkinInflaterFactory());
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After the process is recreated, the session is filled from the keys written in
            // onSaveInstanceState before anything reads it.
            LinkSession.getInstance().loadFromBundle(savedInstanceState);
        }
        setContentView(R.layout.mobile_link__activity);
        pageManager = new PageManager(this);
        callback = new FlowCallback();
        String flowName = getIntent().getStringExtra(EXTRA_FLOW);
        // A missing extra falls back to Link. valueOf throws on a name that is not a PageType
        // constant.
        flow = flowName == null ? PageType.Link : PageType.valueOf(flowName);
        // Cleared again only in report.
        LinkSession.getInstance().mobileLinkActive = true;
        if (LinkSession.getInstance().account == null) {
            // Ends the flow at once with code 102.
            callback.onError(102);
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_GUIDE, false)) {
            ProgressDialogHelper.getInstance().showProgress(this);
            // The progress dialog stays up while the handler checks; LoginGuideCallback carries
            // the result onward.
            LinkSession.getInstance().relatedLoginHandler.checkGuide(this, new LoginGuideCallback(this));
        } else {
            startFlow(flow);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LinkSession session = LinkSession.getInstance();
        outState.putString("game_id", session.gameId);
        outState.putString("yd_business_id", session.ydBusinessId);
        outState.putString("app_channel", session.appChannel);
        outState.putString("login_channel", session.loginChannel);
        ApiConfig account = session.account;
        // Account fields are saved only when an account exists; the session fields above are saved
        // either way.
        if (account != null) {
            outState.putString("uid", account.userId);
            outState.putString("token", account.token);
            outState.putString("ticket", account.ticket);
            outState.putBoolean("is_mpay_ticket", account.isMpayTicket);
            outState.putInt("login_type", account.loginType);
            outState.putInt("bind_status", account.bindStatus);
            outState.putString("link_mobile", account.linkMobile);
            outState.putString("inputed_link_mobile", account.inputedLinkMobile);
            outState.putString("history_mobile", account.historyMobile);
            outState.putString("yd_phone_type", account.ydPhoneType);
            outState.putString("yd_pre_num", account.ydPreNum);
            outState.putString("update_ticket", account.updateTicket);
            outState.putBoolean("need_reverify", account.needReverify);
        }
    }

    /**
     * Runs the flow's first task; GuideResultCallback picks the page from its result.
     */
    public void startFlow(PageType type) {
        // The flow is recorded here so that FlowCallback.retry restarts this same flow.
        flow = type;
        ProgressDialogHelper.getInstance().showProgress(this);
        new FlowTask(type, new GuideResultCallback(this, type)).execute();
    }

    /**
     * The link part of the login guide: one-pass when the number can be prefetched, else phone
     * and SMS. A non-forced guide starts its skip countdown.
     */
    public void startGuideLink() {
        LinkSession session = LinkSession.getInstance();
        // The countdown is stopped in report, whichever way the flow ends.
        if (session.guideResp.isNonForceGuide()) {
            NonForceGuideTimer.getInstance().start();
        }
        // One-pass is used only when the session state is enabled and a one-pass check passes.
        // Otherwise the flow falls back to the phone-and-SMS page with an empty number.
        if (session.getState().isEnabled() && session.isYdAvailable()) {
            new PrefetchMobileTask(this, new GuideLoginCallback(this)).execute();
        } else {
            // No task runs on this path, so the progress dialog is dismissed before the page is
            // shown.
            ProgressDialogHelper.getInstance().dismissProgress();
            pageManager.showPage(PageRouter.forSmsPage(PageType.GuideInLogin, "", callback));
        }
    }

    public void restoreWindowDim() {
        // Removes the window's dim-behind flag.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public String getAppKey() {
        return Analytics.getInstance().appKey;
    }

    @Override
    public String getLibTag() {
        return "mobile_link";
    }

    @Override
    public boolean isIgnored() {
        return false;
    }

    @Override
    public String getTrackName(Context context) {
        // Pages set this through setPageName; it is null until the first page does so.
        return pageName;
    }

    @Override
    public Map<String, Object> getTrackProperties(Context context) {
        return null;
    }

    @Override
    public void onBackPressed() {
        LinkData current = pageManager.currentPage;
        // Back goes to the cached page named by the current page's backKey. A missing current
        // page, a null key, or an uncached page makes back close the flow.
        if (current != null && current.backKey != null && pageManager.pageCache.get(current.backKey) != null) {
            pageManager.showPage(pageManager.pageCache.get(current.backKey));
        } else {
            callback.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When a FlowCallback call has already reported, this does nothing, because reported is
        // already set.
        report(LinkSession.getInstance().returnSuccess ? 0 : 1);
    }

    /**
     * Runs once per activity. It clears the active flag, stops the countdown and the progress
     * dialog, and then notifies MobileLink. finish is skipped when the activity is already
     * finishing, as it is on the onDestroy path.
     */
    public void report(int code) {
        if (!reported) {
            reported = true;
            LinkSession.getInstance().mobileLinkActive = false;
            NonForceGuideTimer.getInstance().stop();
            ProgressDialogHelper.getInstance().dismissProgress();
            MobileLink.getInst().onFlowFinished(code);
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Success and skip end with 0, an error with its code, a close with 0 once the flow has
     * succeeded (returnSuccess) and 1 before; retry starts the flow again.
     */
    public final class FlowCallback implements LinkCallback2 {
        @Override
        public void onSuccess(String linkMobile) {
            report(0);
        }

        @Override
        public void onError(int code) {
            report(code);
        }

        @Override
        public void onSkip() {
            report(0);
        }

        @Override
        public void close() {
            report(LinkSession.getInstance().returnSuccess ? 0 : 1);
        }

        @Override
        public void retry() {
            startFlow(flow);
        }
    }
}

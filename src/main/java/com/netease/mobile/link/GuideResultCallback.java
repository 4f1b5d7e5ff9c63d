/*
 * Decides which page follows a successful guide or status query, and reports failures through the
 * activity's callback. For the login-guide step it branches on the guide response stored in the
 * session: forced and non-forced guides start the guide flow (the latter after arming the shared
 * skip timer), a guide switch shows the guide page, and anything else finishes with the linked
 * mobile. For other steps it tries, in turn, the role-upgrade page, the current-phone page, the
 * link-phone path and finally a status page. The handled flag stops later checks once one branch
 * acts.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.view.View;

import com.netease.mobile.link.relatelogin.CheckGuideResp;

/**
 * 查询需要引导关联手机号返回的结果回调。
 */
public final class GuideResultCallback implements ResultCallback2<GuideResult> {

    public final MobileLinkActivity activity;
    public final PageType step;

    public GuideResultCallback(MobileLinkActivity act, PageType step) {
        activity = act;
        this.step = step;
    }

    @Override
    public final void onResult(Result<GuideResult> result) {
        if (result.ok) {

            boolean handled = false;

            if (step == PageType.GuideInLogin) {
                // 引导弹框

                CheckGuideResp data = LinkSession.getInstance().guideResp;
                // guideResp is read from the session rather than from the result, so it must
                // already be stored when this runs. The checks go forced, non-forced, switch, in
                // that order, so the first match wins.
                if (data.isForceGuide()) {
                    // 强制引导
                    LinkSession.getInstance().setReturnSuccess(false);
                    activity.startGuideLink();

                } else if (data.isNonForceGuide()) {
                    // 非强制引导，初始化跳过计时
                    NonForceGuideTimer timer = NonForceGuideTimer.getInstance();
                    View skipView = activity.findViewById(R.id.tv_mobile_link__skip);
                    int skipTime = data.skipTime;
                    SkipClickListener skipListener = new SkipClickListener(activity);
                    // The timer is a shared singleton, so it is reconfigured under its own lock.
                    // It is stopped first, then given this activity, the skip view and the delay
                    // taken from the guide response.
                    synchronized (timer) {
                        Logger2.debug("MobileLink", "NonForceGuideTimer init");
                        timer.stop();
                        timer.activity = activity;
                        timer.guideView = skipView;
                        // Tapping the skip view goes to SkipClickListener, which tracks the click
                        // and calls the activity callback's onSkip.
                        skipView.setOnClickListener(skipListener);
                        timer.delaySeconds = skipTime;
                    }

                    activity.startGuideLink();

                } else if (data.isGuideSwitch()) {
                    //只有引导开关开启才显示引导界面
                    ProgressDialogHelper.getInstance().dismissProgress();
                    // This branch shows a page inside the activity instead of starting the guide
                    // flow. So the progress dialog is dismissed and the window dim restored first,
                    // and the guide page gets an empty extra string.
                    activity.restoreWindowDim();
                    activity.pageManager.showPage(
                            new LinkData(
                                    PageType.GuideInLogin,
                                    GuidePage.class.getName(),
                                    "",
                                    activity.callback));
                } else {
                    //不显示引导界面，直接回调成功
                    ProgressDialogHelper.getInstance().dismissProgress();
                    // With no guide type matched, the flow ends at once and hands the session's
                    // linked mobile to onSuccess.
                    activity.callback.onSuccess(LinkSession.getInstance().getLinkMobile());
                }

                handled = true;

            } else {
                // 是否需要弹出身份升级的界面
                ApiConfig account = LinkSession.getInstance().account;
                // Role upgrade needs both SMS enabled in the session state and a bindStatus of 3
                // on the account. It is checked before loginType, so it wins when both hold.
                boolean handlePrivilege = LinkSession.getInstance().getState().smsEnabled
                        && account.bindStatus == 3;
                if (handlePrivilege) {
                    ProgressDialogHelper.getInstance().dismissProgress();
                    activity.pageManager.showPage(
                            PageRouter.forStatus(PageType.RoleUpgrade, activity.callback));
                    handled = true;
                }

                if (!handled) {
                    // 账号类型为7时展示当前手机号界面
                    boolean handleUnavailable = LinkSession.getInstance().account.loginType == 7;
                    // A loginType of 7 sets return-success to true and shows the current-phone
                    // page, keeping the caller's step as the page type.
                    if (handleUnavailable) {
                        ProgressDialogHelper.getInstance().dismissProgress();
                        LinkSession.getInstance().setReturnSuccess(true);
                        activity.pageManager.showPage(
                                new LinkData(
                                        step,
                                        CurrentPhonePage.class.getName(),
                                        "",
                                        activity.callback));
                        handled = true;
                    }

                    // 需要关联手机
                    if (!handled && LinkSession.getInstance().isLinkMobileEmpty()) {
                        //绑定手机
                        LinkSession.getInstance().setReturnSuccess(false);
                        // 沿用当前流程的页面名
                        PageType bindType = PageType.Link;
                        // bindType is the shared PageType.Link constant itself. Copying the step's
                        // page name onto it therefore changes that constant for every later use,
                        // while an empty step name leaves its previous value in place.
                        String pageName = step.pageName;
                        if (!TextUtils.isEmpty(pageName)) {
                            bindType.pageName = pageName;
                        }
                        Logger2.debug("MobileLink", "startLinkPhone: " + bindType);
                        ApiConfig linkAccount = LinkSession.getInstance().account;
                        // The one-pass path needs both the session state enabled and YD available.
                        // It hands off to PrefetchMobileTask, whose result goes to
                        // LinkResultCallback2, and this branch leaves the progress dialog open.
                        if (LinkSession.getInstance().getState().isEnabled()
                                && LinkSession.getInstance().isYdAvailable()) {
                            Logger2.debug("MobileLink", "startLinkPhone: YD is available");
                            new PrefetchMobileTask(activity,
                                    new LinkResultCallback2(activity, linkAccount)).execute();
                        } else {
                            Logger2.debug("MobileLink", "startLinkPhone: YD is not available");
                            ProgressDialogHelper.getInstance().dismissProgress();
                            LinkData linkData;
                            // Without a history mobile the help page is shown; with one, the
                            // verify page. Both use the same bindType and an empty extra string.
                            if (TextUtils.isEmpty(linkAccount.historyMobile)) {
                                linkData = PageRouter.forHelpPage(bindType, "", activity.callback);
                            } else {
                                linkData = PageRouter.forVerifyPage(bindType, "", activity.callback);
                            }
                            activity.pageManager.showPage(linkData);
                        }
                        handled = true;
                    }
                }

                // 没有任何判断命中的话，展示状态页面
                if (!handled) {
                    // 弹出状态界面
                    ProgressDialogHelper.getInstance().dismissProgress();
                    // A Status step whose account needs reverifying is sent to Status_Verify with
                    // return-success cleared, unless relatedLoginUpdate is set. Any other step
                    // shows the status page for that same step.
                    if (step == PageType.Status && LinkSession.getInstance().account.needReverify
                            && !LinkSession.getInstance().relatedLoginUpdate) {
                        LinkSession.getInstance().setReturnSuccess(false);
                        activity.pageManager.showPage(
                                PageRouter.forStatus(PageType.Status_Verify, activity.callback));
                    } else {
                        activity.pageManager.showPage(
                                PageRouter.forStatus(step, activity.callback));
                    }
                }
            }

        } else {
            ProgressDialogHelper.getInstance().dismissProgress();
            // The progress dialog is closed in this branch too. Error code 3 maps to 103 and every
            // other failure code to 102.
            activity.callback.onError(result.code == 3 ? 103 : 102);
        }
    }
}

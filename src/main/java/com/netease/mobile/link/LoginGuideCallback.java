/*
 * Receives the login-time guide check. On success it stores the guide response in the session,
 * logs the related-login configuration and the guide type, then either finishes with the linked
 * mobile when no guide is needed or starts the GuideInLogin flow, which GuideResultCallback later
 * routes. On failure it closes the progress dialog and reports error 102.
 */
package com.netease.mobile.link;

import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.UserConfig;

/**
 * 登陆环节检测是否需要引导回调。
 */
public final class LoginGuideCallback implements RelatedLoginCallback {

    public final MobileLinkActivity activity;

    public LoginGuideCallback(MobileLinkActivity act) {
        activity = act;
    }

    @Override
    public final void onSuccess(Object result) {
        Logger2.debug("MobileLink", "checkGuideInLogin onSuccess: " + result);
        // The success object must be a CheckGuideResp; anything else throws ClassCastException
        // here.
        CheckGuideResp resp = (CheckGuideResp) result;
        // Stored before startFlow, because GuideResultCallback reads guideResp from the session,
        // not from its own result.
        LinkSession.getInstance().guideResp = resp;

        CheckGuideResp data = LinkSession.getInstance().guideResp;

        // Its fields are read directly, so getUserConfig must not return null.
        UserConfig config = LinkSession.getInstance().relatedLoginHandler.getUserConfig();

        //打印账号关联功能配置详细情况
        String log = "配置：关联登录：" + (config.mMobileRelatedLogin ? "已开启" : "未开启") + "\n" +
                "配置：允许修改状态：" + (config.mAllowUpdateRlStatus ? "是" : "否") + "\n" +
                "配置：需要引导关联手机：" + (config.mGuideRelatedMobile ? "是" : "否") + "\n" +
                "用户：关联登录：" + (config.mRelatedLoginEnabled ? "已开启" : "未开启") + "\n" +
                "用户：引导类型：" + (data.isForceGuide() ? "强制" : data.isNonForceGuide() ? "非强制" :
                data.isGuideSwitch() ? "引导开启": "不引导") + "\n"
                ;
        Logger2.debug("MobileLink", log);

        // The no-guide case closes the progress dialog itself; the guide case leaves it open into
        // the GuideInLogin flow.
        if (resp.isNonGuide()) {
            ProgressDialogHelper.getInstance().dismissProgress();
            activity.callback.onSuccess(LinkSession.getInstance().getLinkMobile());
        } else {
            activity.startFlow(PageType.GuideInLogin);
        }

    }

    @Override
    public final void onFailure(int errorCode, String errorMessage) {
        ProgressDialogHelper.getInstance().dismissProgress();
        Logger2.debug("MobileLink", "checkGuideInLogin onFailure: " + errorCode + " " +
           errorMessage);
        activity.callback.onError(102);
    }
}

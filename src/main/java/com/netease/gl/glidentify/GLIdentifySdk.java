/*
 * Provides static entry points for an identity-verification flow: enabling debug logging,
 * initializing the shared profile, and starting verification. startIdentify stores the supplied
 * IdentifyData in GLIdentifyProfile, reads each required field back from the profile, and stops at
 * the first invalid one with a toast. When all checks pass, it records the callback and the
 * face-suite version, then launches IdentifySdkEntryActivity.
 */
package com.netease.gl.glidentify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.aoe.AIFaceSuite;
import com.netease.gl.glidentify.activity.IdentifySdkEntryActivity;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.toast.ToastUtil;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.ScreenUtil;
import com.netease.gl.glidentify.video.utils.DLog;

/**
 * 结合aoe
 */

public class GLIdentifySdk {

    public static void enableLog() {
        DLog.enableLog();
    }
    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        GLIdentifyProfile.init(context);
    }

    /**
     * 发起验证
     *
     * @param context
     * @param identifyData 验证参数
     * @param identifyCallBack identifyCallBack
     * @param requestCode 以Activity发起时的请求码
     */
    public static void startIdentify(final Context context, IdentifyData identifyData, GLIdentifyProfile.IdentifyCallBack identifyCallBack, int requestCode) {
        // With a null context no toast can be shown, so this case is only logged.
        DLog.d("Identify_SDK_start", "发起验证流程申请");
        if (context == null) {
            DLog.d("Identify_SDK_start", "context为空");
            return;
        }
        // The flow is refused unless ScreenUtil reports that initialization has finished.
        if (!ScreenUtil.isInitFinish()) {
            ToastUtil.showToast(context, "初始化失败，请检查是否已初始化或传入的Context是否正确");
            return;
        }

        if (identifyData == null) {
            ToastUtil.showToast(context, "请传入正确的初始化参数");
            return;
        }
        // The data is stored before validation because the checks below read their values through
        // GLIdentifyProfile, so it remains set even when a later check rejects the request.
        GLIdentifyProfile.setIdentifyData(identifyData);
        if (TextUtils.isEmpty(GLIdentifyProfile.getToken())) {
            ToastUtil.showToast(context, "请传入正确的token");
            return;
        }
        // A timestamp of zero or below is rejected.
        if (GLIdentifyProfile.getTimestamp() <= 0) {
            ToastUtil.showToast(context, "请传入正确的时间戳");
            return;
        }

        if (context == null) {
            ToastUtil.showToast(context,"参数错误");
            return;
        }

        if (TextUtils.isEmpty(GLIdentifyProfile.getAppKey())) {
            ToastUtil.showToast(context, "请传入正确的AppKey");
            return;
        }

        // The channel is required only when the request asks for a channel check.
        if (identifyData.isNeedCheckChannel() && TextUtils.isEmpty(GLIdentifyProfile.getChannel())) {
            ToastUtil.showToast(context, "请传入正确的渠道");
            return;
        }

        if(TextUtils.isEmpty(GLIdentifyProfile.getAccount())) {
            ToastUtil.showToast(context,"请传入正确的account");
            return;
        }

        if(GLIdentifyProfile.getBusinessType() == null) {
            ToastUtil.showToast(context,"请传入正确的businessType");
            return;
        }
        if(GLIdentifyProfile.getSource() == null) {
            ToastUtil.showToast(context,"请传入正确的source");
            return;
        }
        GLIdentifyProfile.setCallBack(identifyCallBack);
        // Both Exception and Error are caught, so if creating the suite or reading its version
        // fails, only the version is left unrecorded and the flow still launches.
        try {
            AIFaceSuite aiFaceSuite = new AIFaceSuite();
            GLIdentifyProfile.setSDKVersion(aiFaceSuite.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        catch (Error error){
            error.printStackTrace();
        }
        DLog.d("Identify_SDK_begin", "验证通过，拉起验证流程");
        Intent intent = new Intent(context, IdentifySdkEntryActivity.class);
        // A non-Activity context cannot receive a result, so requestCode is unused here and
        // NEW_TASK is needed to start the activity.
        if (!(context instanceof Activity)) { //不是Activity，需要指定栈
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }

    }
}

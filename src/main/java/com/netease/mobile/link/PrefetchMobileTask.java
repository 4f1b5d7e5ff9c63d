/*
 * Prefetches the device's own mobile number through the QuickLogin SDK and reports it as an
 * UpdateResponse whose masked field carries the number, or as a 404 error when nothing came back.
 * fetchResult starts the prefetch with a PrefetchMobileListener that holds this task and a
 * BlockingResult, then waits on that result. getOperatorName separately maps the SDK's operator
 * and network types to an operator key.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.netease.nis.quicklogin.QuickLogin;

import org.json.JSONObject;

/**
 * 预拉取一键登录的手机号码。
 */
public final class PrefetchMobileTask extends AsyncRequest<UpdateResponse> {

    public String prefetchedNumber;
    public final Activity activity;

    public PrefetchMobileTask(Activity act, ResultCallback2<UpdateResponse> callback) {
        // No request object is given to AsyncRequest; fetchResult builds the result itself.
        super(null, callback);
        activity = act;
    }

    public static String getOperatorName(Activity activity) {
        String mobileName = null;
        // Below API 19 no lookup is made and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            JSONObject json = AuthnHelper.getInstance(activity).getNetworkType(activity);
            // optInt yields 0 for a missing key, which matches no case and leaves the name null.
            switch (json.optInt("operatortype")) {
                case 1:
                    mobileName = "china_mobile";
                    break;
                case 2:
                    mobileName = "china_unicom";
                    break;
                case 3:
                    mobileName = "china_telecom";
                    break;
            }
            // 仅在networktype为1或3时返回运营商名
            int networkType = json.optInt("networktype");
            // Example: operatortype 2 with networktype 1 returns the second key, while the same
            // operator with networktype 2 returns null.
            if (mobileName != null && (networkType == 1 || networkType == 3)) {
                return mobileName;
            }
        }
        return null;
    }

    @Override
    public final Result<UpdateResponse> fetchResult() {
        // The session's ydBusinessId selects the QuickLogin instance.
        String identity = LinkSession.getInstance().ydBusinessId;
        QuickLogin quickLogin = QuickLogin.getInstance(activity.getApplicationContext(), identity);

        Logger2.debug("MobileLink", "prefetchMobile: prefetch start");
        quickLogin.setPrefetchNumberTimeout(3);

        BlockingResult result = new BlockingResult();
        quickLogin.prefetchMobileNumber(new PrefetchMobileListener(this, result));
        // The 3000 ms wait is set on the result before await() is called; the listener already
        // holds the same result object.
        result.timeoutMs = 3000;
        result.await();

        Logger2.debug("MobileLink", "prefetchMobile: mPrefetchResult = " + prefetchedNumber);

        // Success is judged on result.value being non-empty, while the response carries the task's
        // prefetchedNumber field.
        if (!TextUtils.isEmpty((CharSequence) result.value)) {
            UpdateResponse response = new UpdateResponse();
            response.masked = prefetchedNumber;

            return new Result<UpdateResponse>().setData(response);

        } else {
            // An empty or missing value becomes error 404 with an empty message.
            return new Result<UpdateResponse>().setError(404, "");
        }
    }
}

/*
 * Minimal channel whose only work is calling DownFileReader. init reports 0 to the listener and
 * then copies with the context. extendFunc shows the reader only for the exact method id
 * "testOrbitV3".
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.dev.fileread.DownFileReader;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

public class SdkDownload extends SdkBase {

    public SdkDownload(Context ctx) {
        super(ctx);

        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);

    }


    @Override
    public String getSDKVersion() {
        // The same version string is reported as both the channel and the UniSDK version.
        return "3.4.7";
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public String getChannel() {
        return "download";
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void init(OnFinishInitListener onfinishinitlistener) {
        // The listener is optional; the copy runs after success is reported, whether or not a
        // listener was given.
        if(onfinishinitlistener!=null) {
            onfinishinitlistener.finishInit(0);
        }
        DownFileReader.copy(myCtx);
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void extendFunc(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String methodId = jsonObject.optString("methodId");
            // Only an exact match triggers the show, and other ids are ignored; parse errors are
            // only printed.
            if(TextUtils.equals(methodId,"testOrbitV3")){
                DownFileReader.show(myCtx, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

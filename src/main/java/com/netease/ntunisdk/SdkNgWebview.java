/*
 * A module that answers two extendFunc methods: it opens a URL in NgWebviewActivity, or it
 * forwards a callback to the page that is currently open. init only copies DEBUG_MODE into the web
 * view log switch. The open request carries the game's URL, the navigation-bar flag and the cutout
 * width and height measured on the game activity. Any failure in parsing or launching is logged
 * and swallowed, so the game gets no reply from this class.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.util.cutout.CutoutUtil;

import org.json.JSONObject;

/**
 * The general web view module: NGWebViewOpenURL opens NgWebviewActivity on URLString (with the
 * game window's notch size for its black border), NGWebViewCallbackToWeb goes to the open page.
 */
public class SdkNgWebview extends SdkBase {
    private static final String TAG = "UniSDK ngwebview";
    private static final String CHANNEL = "ngwebview";

    public SdkNgWebview(Context ctx) {
        super(ctx);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // Only the exact value 1 turns web view logging on; any other or missing value leaves it
        // off.
        NgWebviewLog.isDebug = getPropInt("DEBUG_MODE", 0) == 1;
        // Init is synchronous: finishInit(0) is reported before init returns.
        listener.finishInit(0);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    protected String getUniSDKVersion() {
        return "1.0.0";
    }

    @Override
    public void extendFunc(String json) {
        try {
            JSONObject js = new JSONObject(json);
            String methodId = js.optString("methodId");
            if ("NGWebViewOpenURL".equals(methodId)) {
                // myCtx must be an Activity here. Otherwise the cast throws, and the exception is
                // only logged by the catch below.
                int[] cutout = CutoutUtil.getCutoutWidthHeight((Activity) myCtx);
                Intent intent = new Intent(myCtx, NgWebviewActivity.class);
                intent.putExtra("URLString", js.optString("URLString"));
                intent.putExtra("navigationBarVisible", js.optString("navigationBarVisible"));
                intent.putExtra("CUTOUT_WIDTH", cutout[0]);
                intent.putExtra("CUTOUT_HEIGHT", cutout[1]);
                myCtx.startActivity(intent);
            } else if ("NGWebViewCallbackToWeb".equals(methodId)) {
                // getInstance gives null when no page is open, and the callback is then dropped
                // without a reply. When a page is open, the whole request JSON travels along with
                // callback_id.
                NgWebviewActivity page = NgWebviewActivity.getInstance();
                if (page != null) {
                    page.callbackToWeb(js.optString("callback_id"), json);
                }
            }
        } catch (Exception e) {
            // Every exception, including malformed JSON, ends here, so a failed request is visible
            // only in the log.
            UniSdkUtils.e(TAG, "extendFunc: " + e.getMessage());
        }
    }
}

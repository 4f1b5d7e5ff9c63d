/*
 * Bridges game JSON requests to VGBClient and returns results to the game through extendFuncCall.
 * extendFunc picks a background task by methodId, stores that id in the static sCachedMethodId,
 * and the task works with the shared VGBClient on a worker thread. Any JSONObject that VGBClient
 * delivers to sCallback.done is stamped with the cached id and the channel tag. It is then posted
 * to sMainHandler, which maps it through perfParamImpl on the main thread before passing it on.
 * The constructor must run before results arrive, because it sets sMainHandler, and init must run
 * before transferGameInfo requests or handler messages, because it creates perfParamImpl.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkVivoPerformance extends SdkBase {
    private static final String TAG = "SdkVivoPerformance";
    private static final String SDK_VERSION = "1.2";
    private static final String CHANNEL = "vivo_performance";

    /**
     * Created once by init and then shared by every instance; MainHandler and SendTask2
     * dereference it, so it is null until init has run.
     */
    private static PerfParamInterface perfParamImpl = null;
    /**
     * Overwritten by every routed request, so each asynchronous result is tagged with the id of
     * the most recent request. transferGameInfo stores "performanceCallback" here instead of its
     * own id.
     */
    private static String sCachedMethodId;
    /**
     * Reassigned by each constructor, so results go to the most recently built instance.
     */
    private static Handler sMainHandler;

    /**
     * One callback is shared by every VGBClient.getInstance call here. putOpt skips a null value,
     * so no methodId key is added before any request has been routed.
     */
    private static VGBClient.Callback sCallback = new VGBClient.Callback() {
        @Override
        public void done(JSONObject object) {
            try {
                object.putOpt("methodId", sCachedMethodId);
                object.putOpt("tag", CHANNEL);
                Message.obtain(sMainHandler, 0, object).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public SdkVivoPerformance(Context context) {
        super(context);

        // The handler holds this instance only weakly.
        sMainHandler = new MainHandler(this);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void exit() {
        // Closes the client obtained without a callback before the base exit runs.
        VGBClient.getInstance(null).close();
        super.exit();
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // Repeated init calls keep the first implementation.
        if (perfParamImpl == null) {
            perfParamImpl = new PerfParamVivo();
        }
        if (listener != null) {
            // Reports success code 0 at once, with no check of the client.
            listener.finishInit(0);
        }
    }

    @Override
    public void login() {}

    @Override
    public void checkOrder(OrderInfo info) {}

    @Override
    public void logout() {}

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void upLoadUserInfo() {}

    @Override
    public void openManager() {}

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void extendFunc(String json) {
        UniSdkUtils.d(TAG, "extendFunc : " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String methodId = jsonObject.optString("methodId");

            // updateGameInfo must match case exactly, while the other two ids ignore case:
            // "ISPERFORMANCEVALID" is routed, "UpdateGameInfo" is not. Ids that match nothing are
            // dropped with no reply.
            if ("updateGameInfo".equals(methodId)) {
                sCachedMethodId = methodId;
                // The id is stripped so that only the game fields are sent.
                jsonObject.remove("methodId");
                new SendTask().execute(new JSONObject[]{jsonObject});
            } else if ("isPerformanceValid".equalsIgnoreCase(methodId)) {
                sCachedMethodId = methodId;
                new CheckValidTask(this).execute(new JSONObject[]{jsonObject});
            } else if ("transferGameInfo".equalsIgnoreCase(methodId)) {
                sCachedMethodId = "performanceCallback";
                new SendTask2(this).execute(new JSONObject[]{jsonObject});
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc Exception : " + e.getMessage());
        }
    }

    /**
     * If the instance has been collected, the result is still computed but is then dropped.
     */
    private static class MainHandler extends Handler {
        private WeakReference<SdkVivoPerformance> mRef;

        MainHandler(SdkVivoPerformance performance) {
            super(Looper.getMainLooper());
            mRef = new WeakReference<>(performance);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                SdkVivoPerformance performance = mRef.get();
                JSONObject object = (JSONObject) msg.obj;
                String methodId = object.optString("methodId");
                JSONObject result = SdkVivoPerformance.perfParamImpl.get(methodId, object);
                if (performance != null) {
                    performance.extendFuncCall(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } // end of handleMessage
    } // end of MainHandler

    /**
     * Checks that the client is valid, converts the request through perfParamImpl, and sends it
     * with the parent's sendSync. Only on success does it echo the original request back, with
     * result "true".
     */
    private static final class SendTask2 extends SendTask {
        private WeakReference<SdkVivoPerformance> mRef;
        private JSONObject originalObj;

        SendTask2(SdkVivoPerformance performance) {
            super();
            mRef = new WeakReference<>(performance);
        }

        @Override
        protected Integer doInBackground(JSONObject... paramArray) {
            if (paramArray == null || paramArray.length <= 0) {
                // Return codes: -1 means no input, -999 means the client is not valid, and 0 (from
                // the parent) means the request was sent. onPostExecute ignores every negative
                // code.
                return -1;
            } // end of if

            this.originalObj = paramArray[0];
            VGBClient client = VGBClient.getInstance(SdkVivoPerformance.sCallback);
            if (!client.isValid()) {
                return -999;
            }

            String methodId = this.originalObj.optString("methodId");
            JSONObject resultObj = SdkVivoPerformance.perfParamImpl.get(methodId, this.originalObj);
            return super.doInBackground(resultObj);
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == null || result < 0) {
                return;
            } // end of if

            try {
                SdkVivoPerformance performance = mRef.get();
                // The echo keeps the caller's original methodId, while asynchronous results from
                // sCallback carry "performanceCallback".
                this.originalObj.putOpt("result", "true");
                this.originalObj.putOpt("tag", CHANNEL);
                if (performance != null) {
                    performance.extendFuncCall(this.originalObj.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } // end of SendTask2

    /**
     * Sends one request synchronously and always returns 0 once sendSync returns. It has no
     * onPostExecute, so a plain SendTask reports nothing back itself.
     */
    private static class SendTask extends AsyncTask<JSONObject, Integer, Integer> {
        @Override
        protected Integer doInBackground(JSONObject... paramArray) {
            if (paramArray == null || paramArray.length <= 0) {
                return -1;
            } // end of if
            JSONObject reqInfo = paramArray[0];

            VGBClient client = VGBClient.getInstance(SdkVivoPerformance.sCallback);
            client.sendSync(reqInfo);
            return 0;
        }
    } // end of SendTask

    private static final class CheckValidTask extends AsyncTask<JSONObject, Integer, JSONObject> {
        private WeakReference<SdkVivoPerformance> mRef;

        CheckValidTask(SdkVivoPerformance performance) {
            mRef = new WeakReference<>(performance);
        }

        @Override
        protected JSONObject doInBackground(JSONObject... paramArray) {
            JSONObject jsonObject = paramArray[0];
            VGBClient vgbClient = VGBClient.getInstance(SdkVivoPerformance.sCallback);
            try {
                // The flag is added to the incoming object, so the reply keeps the request's
                // methodId and gains result and tag.
                jsonObject.putOpt("result", vgbClient.isValid());
                jsonObject.putOpt("tag", CHANNEL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The reply is dropped if the instance has been collected.
            if (mRef.get() == null || result == null) {
                return;
            }

            mRef.get().extendFuncCall(result.toString());
        }
    } // end of CheckValidTask
}

/*
 * Forwards game performance data from the host game to a Samsung game service through
 * GameServiceHelper, driven by JSON requests that arrive in extendFunc. init only prepares the
 * helper and the accepted method ids. The first accepted request triggers checkSdkInitState, which
 * binds to the service, initializes it and registers this object as its listener, then records the
 * outcome in mBindState so later requests skip binding. Requests either send raw or reshaped game
 * info to the service, or answer with a result through extendFuncCall. The service later reports
 * codes through systemCallBack, which replies using the method id that the last handled request
 * stored in mCachedMethodId.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.samsung.android.game.gamelib.GameServiceHelper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class SdkSamsungPerformance extends SdkBase implements GameServiceHelper.Listener {

    /**
     * Receives true only when the service bound, initialized and accepted this object as its
     * listener.
     */
    private interface CheckCallback {
        void done(boolean isBind);
    }

    private static final String TAG = "SdkSamsungPerformance";
    private static final String CHANNEL = "samsung_performance";
    private static final String SDK_VERSION = "0.5";
    private static final String METHODID_UPDATE_GAME_INFO = "updateGameInfo";
    private static final String METHODID_IS_SDK_VALID = "isPerformanceValid";
    private static final String METHOD_TRANSFER_GAME_INFO = "transferGameInfo";
    private static final String METHOD_TRANSFER_THREAD = "transferThreadId";
    private GameServiceHelper mGameServiceHelper = null;
    private static int STATE_NONE= 0;
    private static int STATE_BINDED= 1;
    private static int STATE_FAIL= 2;
    /**
     * Holds STATE_NONE until a bind attempt resolves, then STATE_BINDED or STATE_FAIL; neither of
     * those two is reset in this class, so a resolved state is reused for the life of the object.
     */
    private int mBindState = STATE_NONE;
    private PerfParamInterface perfParamInterface;
    /**
     * Set by each handled update or transfer request; systemCallBack uses it both as the reply's
     * methodId and as the key passed to perfParamInterface.
     */
    private String mCachedMethodId;
    /**
     * The four method ids this channel accepts; it is filled in init, so init must run before
     * extendFunc.
     */
    private Set<String> mMethodSet;

    public SdkSamsungPerformance(Context ctx) {
        super(ctx);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1); // 不使用原包计费 用联运计费替换
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        // With SDK_VERSION "0.5" this yields "0.5(2)".
        return getSDKVersion() + "(" + 2 + ")";
    }

    @Override
    public String getChannel() {
        return SdkSamsungPerformance.CHANNEL;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");
        perfParamInterface = new PerfParamSamsung();
        // Only creates the helper; binding is deferred until the first accepted extendFunc
        // request.
        mGameServiceHelper = new GameServiceHelper();

        mMethodSet = new HashSet<>();
        mMethodSet.add(METHODID_UPDATE_GAME_INFO);
        mMethodSet.add(METHODID_IS_SDK_VALID);
        mMethodSet.add(METHOD_TRANSFER_GAME_INFO);
        mMethodSet.add(METHOD_TRANSFER_THREAD);

        if (null!=listener) listener.finishInit(0);
    }

    @Override
    public void login() {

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
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void ntSetFloatBtnVisible(boolean visible) {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo oInfo) {

    }

    @Override
    public void exit() {
        // Unbinds only after a fully successful bind, because that is the only case that sets
        // STATE_BINDED.
        if (STATE_BINDED==mBindState) {
            mGameServiceHelper.unbind();
        }
        super.exit();
    }

    @Override
    public void extendFunc(final String json) {
        UniSdkUtils.d(TAG, "extendFunc : "+json);
        try {
            final JSONObject jsonObject = new JSONObject(json);
            final String methodId = jsonObject.optString("methodId");
            // The set lookup is case-sensitive, so only exact-case ids get past this point even
            // though the branches below compare ignoring case.
            if (!mMethodSet.contains(methodId)) {
                UniSdkUtils.i(TAG, "not for this");
                return;
            }
            // done runs immediately when the bind state is already known; otherwise it runs later
            // from the bind listener, or never if bind throws.
            checkSdkInitState(new CheckCallback() {

                @Override
                public void done(boolean isBind) {
                    try {

                        if (METHODID_UPDATE_GAME_INFO.equalsIgnoreCase(methodId)) {
                            // updateGameInfo is dropped silently when unbound, with no reply to
                            // the caller.
                            if (!isBind) {
                                UniSdkUtils.i(TAG, "not bind");
                                return;
                            }
                            jsonObject.remove("methodId");
                            mCachedMethodId = methodId;
                            // A non-empty "tid" routes the request, minus its methodId, to
                            // transferThreadId; any other request goes to transferGameInfo
                            // unchanged.
                            if (!TextUtils.isEmpty(jsonObject.optString("tid"))) {
                                int b = mGameServiceHelper.transferThreadId(jsonObject.toString());
                                UniSdkUtils.i(TAG, "gamelib transferThreadId: "+b);
                            } else {
                                int b = mGameServiceHelper.transferGameInfo(jsonObject.toString());
                                UniSdkUtils.i(TAG, "gamelib transferGameInfo: "+b);
                            }
                        } else if (METHODID_IS_SDK_VALID.equalsIgnoreCase(methodId)) {
                            // Always answers, even when the service is unbound, in which case
                            // "result" is false.
                            jsonObject.putOpt("result", isBind);
                            jsonObject.putOpt("tag", CHANNEL);
                            extendFuncCall(jsonObject.toString());
                        } else if (isBind && (METHOD_TRANSFER_GAME_INFO.equalsIgnoreCase(methodId) || METHOD_TRANSFER_THREAD.equalsIgnoreCase(methodId))) {
                            // Later systemCallBack replies are keyed with this fixed id rather
                            // than the transfer method's own id.
                            mCachedMethodId ="performanceCallback";
                            JSONObject obj = perfParamInterface.get(methodId, jsonObject);
                            UniSdkUtils.i(TAG, "do obj: \n"+obj);
                            int b;
                            if (METHOD_TRANSFER_GAME_INFO.equalsIgnoreCase(methodId)) {
                                b = mGameServiceHelper.transferGameInfo(obj.toString());
                            } else {
                                b = mGameServiceHelper.transferThreadId(obj.toString());
                            }
                            jsonObject.putOpt("result", b);
                            jsonObject.putOpt("tag", CHANNEL);
                            extendFuncCall(jsonObject.toString());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc Exception : "+e.getMessage());
        }
    }

    private void checkSdkInitState(final CheckCallback callback) {
        // Once a bind attempt has resolved, the cached answer is given at once without binding
        // again.
        if (STATE_NONE!=mBindState&&null!=callback) {
            callback.done(STATE_BINDED==mBindState);
            return;
        }
        // The listener is registered before bind so that a bind callback cannot arrive before
        // anything is listening for it.
        mGameServiceHelper.registerBindListener(new GameServiceHelper.BindListener() {
            @Override
            public void bindCallBack() {
                UniSdkUtils.i(TAG, "gamelib bind success");
                boolean init = mGameServiceHelper.init();
                UniSdkUtils.i(TAG, "gamelib init:"+init);
                UniSdkUtils.d(TAG, "gamelib version: "+mGameServiceHelper.getVersion());
                // Short-circuits, so registerListener is called only after a successful init; both
                // must succeed for STATE_BINDED.
                boolean b = init && mGameServiceHelper.registerListener(SdkSamsungPerformance.this);
                mBindState = b?STATE_BINDED:STATE_FAIL;
                if (null != callback) {
                    callback.done(b);
                }
            }
        });
        try {
            boolean b = mGameServiceHelper.bind(myCtx);
            // A false return means no bindCallBack will follow, so failure is recorded and
            // reported here; a true return leaves the answer to bindCallBack.
            if (!b) {
                mBindState = STATE_FAIL;
                if (null != callback) {
                    callback.done(false);
                }
            }
        } catch (SecurityException e) {
            // A SecurityException leaves the state at STATE_NONE and never calls back, so the
            // pending request gets no reply and the next request tries to bind again.
            UniSdkUtils.d(TAG, "gamelib bind error:" + e);
        }
    }

    @Override
    public void systemCallBack(int code) {
        UniSdkUtils.i(TAG, "systemCallBack:" + code);
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt("methodId", mCachedMethodId);
            // The service's code is reported under the "temperature" key, tagged with this
            // channel, after perfParamInterface reshapes it for the cached method id.
            obj.putOpt("temperature", code);
            obj.putOpt("tag", CHANNEL);
            obj = perfParamInterface.get(mCachedMethodId, obj);
            extendFuncCall(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

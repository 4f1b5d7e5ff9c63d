/*
 * Client side of the GMRemoteService link. bindService starts the connection. Once connected, the
 * service proxy is stored, a death recipient is linked and the local callback stub is registered
 * so the service can push messages back. send forwards strings over the proxy, and incoming
 * callback messages are routed to the SDK's extend-function entry points by source and methodId.
 */
package com.netease.unisdk.gmbridge5.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.gmbridge5.IRemoteCallback;
import com.netease.unisdk.gmbridge5.IRemoteService;
import com.netease.unisdk.gmbridge5.log.NgLog;

import org.json.JSONException;
import org.json.JSONObject;

public class IPCBridgeManager {

    private static final String TAG = "gm_bridge#ipc";
    /**
     * Null until onServiceConnected, and again after a disconnect or unbind, which makes send a
     * no-op.
     */
    private IRemoteService iRemoteService;
    IRemoteCallback.Stub iRemoteCallback = new IRemoteCallback.Stub() {
        @Override
        public void call(String msg) {
            NgLog.d(TAG, "call :  " + msg);
            try {
                // Messages are dropped when no SDK instance exists.
                SdkBase sdkBase = (SdkBase) SdkMgr.getInst();
                if (sdkBase != null) {
                    JSONObject jsonObject = new JSONObject(msg);
                    String methodId = jsonObject.optString("methodId");
                    String source = jsonObject.optString("source");
                    // Routing: source "gmbridge" goes raw to ntExtendFunc, ngwebview_notify_native
                    // is rewritten first, and everything else goes raw to extendFuncCall.
                    if ("gmbridge".equals(source)) {
                        sdkBase.ntExtendFunc(msg);
                    } else if ("ngwebview_notify_native".equals(methodId)) {
                        JSONObject reqData = jsonObject.optJSONObject("reqData");
                        String realMethodId = reqData.optString("methodId");
                        // Example: identifier "7" with reqData methodId "x" adds callback_id "7"
                        // and goes to ntExtendFunc; an empty reqData methodId sends it to
                        // extendFuncCall instead.
                        jsonObject.put("callback_id", jsonObject.optString("identifier"));

                        if (!TextUtils.isEmpty(realMethodId)) {
                            sdkBase.ntExtendFunc(jsonObject.toString());
                        } else {
                            sdkBase.extendFuncCall(jsonObject.toString());
                        }
                    } else {
                        sdkBase.extendFuncCall(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    public void bindService(Context context) {
        Intent intent = new Intent(context, GMRemoteService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void send(String msg) {
        if (iRemoteService != null) {
            try {
                iRemoteService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void unbindService(Context context) {
        context.unbindService(connection);
        iRemoteService = null;
        // send does nothing after this.
        iRemoteCallback = null;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NgLog.d(TAG, "onServiceConnected");
            iRemoteService = IRemoteService.Stub.asInterface(service);
            try {
                // If linking fails, registration is skipped as well, since both share this try
                // block.
                iRemoteService.asBinder().linkToDeath(deathRecipient, 0);
                iRemoteService.register(iRemoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NgLog.d(TAG, "onServiceDisconnected");
            if (iRemoteService != null) {
                // Unlinked here because the binder is being dropped.
                iRemoteService.asBinder().unlinkToDeath(deathRecipient, 0);
            }
            iRemoteService = null;
        }
    };

    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Only logs; the proxy is cleared by onServiceDisconnected.
            NgLog.e(TAG, "binderDied");
        }
    };
}

/*
 * Exposes two extension methods to the SDK. monitorNetworkCardState starts, stops or reads a pair
 * of ConnectivityManager requests that track whether a cellular network and a Wi-Fi network are
 * up. bindNetworkCard binds a socket descriptor supplied by the caller to one of those networks.
 * extendFunc dispatches on the method id and the JSON fields, and replies go back through
 * sdk.extendFuncCall as the request JSON with result fields added. The monitoring callbacks keep
 * mobileNetwork and wifiNetwork current, and binding reuses them; when no monitor is registered,
 * binding falls back to a one-off network request per call.
 */
package com.netease.ntunisdk.extend;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.FileDescriptor;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkCardManager implements ExtendFuncManager.ExtendFuncInterface {
    private static final String TAG = "NetworkCardManager";
    /**
     * Method ids this manager answers, returned by getMethodIds; extendFunc compares against them
     * ignoring case.
     */
    private static final String[] METHODIS = new String[] {"monitorNetworkCardState", "bindNetworkCard"};

    /**
     * Network a bind targets; DEFAULT means the type string was neither wwan nor wlan, and no
     * cached network is looked up for it.
     */
    enum NetworkType {
        DEFAULT,
        MOBILE,
        WIFI
    }
    /**
     * Last cellular network the monitor reported as available; null once it is losing or lost or
     * the monitor is closed. It is written from network callbacks and read by binding and by state
     * replies, hence volatile.
     */
    private volatile Network mobileNetwork = null;
    /**
     * Registered cellular monitor callback; non-null means monitoring is on, and
     * closeNetworkCardListener needs this same instance to unregister it.
     */
    private ConnectivityManager.NetworkCallback mobileRequestCallback;
    /**
     * Wi-Fi counterpart of mobileNetwork, kept by the Wi-Fi monitor callback.
     */
    private volatile Network wifiNetwork = null;
    /**
     * Registered Wi-Fi monitor callback; startNetworkCardStateListener and readNetworkCardState
     * both test it together with the cellular one.
     */
    private ConnectivityManager.NetworkCallback wifiRequestCallback;

    @Override
    public void onResume(SdkBase sdk, Context context) {
    }

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    /**
     * The variant with extra objects does nothing; only the four-argument extendFunc handles
     * requests.
     */
    @Override
    public void extendFunc(String methodId, JSONObject json, SdkBase sdk, Context context, Object... objects) {
    }

    @Override
    public void extendFunc(String methodId, JSONObject json, SdkBase sdk, Context context) {
        // Exceptions that escape either branch are swallowed here, so such a failure produces no
        // reply.
        try {
            if ("monitorNetworkCardState".equalsIgnoreCase(methodId)) {
                String switchStr = json.optString("switch", "");
                String action = json.optString("action", "");
                // switch takes priority over action: "1" opens the monitor and "0" closes it, and
                // action readState is checked only when switch is absent or holds any other value.
                // Anything else is answered with PARAM_ERROR.
                if (switchStr.equals("1")) {
                    openNetworkCardStateListener(json, sdk, context);
                } else if (switchStr.equals("0")) {
                    // Opening and closing send no reply of their own; only readState and later
                    // monitor events report state.
                    closeNetworkCardListener(json, context);
                } else if (action.equals("readState")) {
                    readNetworkCardState(sdk, json);
                } else {
                    ExtendCode.formatResult(json, ExtendCode.PARAM_ERROR);
                    sdk.extendFuncCall(json.toString());
                }
            } else if ("bindNetworkCard".equalsIgnoreCase(methodId)) {
                bindNetworkCard(json, sdk, context);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdk, Context context) {
    }

    /**
     * Maps the type string to a NetworkType and validates fd before binding. For example
     * {type:"wlan", fd:42} becomes WIFI with fd 42, while {type:"wwan"} alone gets fd -1 and is
     * answered with PARAM_ERROR.
     */
    private void bindNetworkCard(JSONObject extendFuncBack, SdkBase sdk, Context context) {
        try {
            UniSdkUtils.i(TAG, "bindNetworkCard extendFunc: " + extendFuncBack.toString());
            String type = extendFuncBack.optString("type", "");
            int fd = extendFuncBack.optInt("fd", -1);
            NetworkType networkType = NetworkType.DEFAULT;
            if (type.equals("wwan")) {
                networkType = NetworkType.MOBILE;
            } else if (type.equals("wlan")) {
                networkType = NetworkType.WIFI;
            }
            // A non-empty but unknown type passes this check as DEFAULT. Below API 21 the request
            // is dropped and no reply is sent.
            if (!TextUtils.isEmpty(type) && fd >= 0) {
                if (Build.VERSION.SDK_INT >= 21) {
                    startBindNetworkCard(networkType, fd, extendFuncBack, sdk, context);
                }
            } else {
                ExtendCode.formatResult(extendFuncBack, ExtendCode.PARAM_ERROR);
                sdk.extendFuncCall(extendFuncBack.toString());
            }
        } catch (Exception e) {
            // On an exception the reply is result false with UNKNOWN_ERROR, so the caller still
            // gets an answer.
            try {
                extendFuncBack.put("result", false);
                UniSdkUtils.i(TAG, "bindNetworkCard return: " + extendFuncBack);
                ExtendCode.formatResult(extendFuncBack, ExtendCode.UNKNOWN_ERROR);
                sdk.extendFuncCall(extendFuncBack.toString());
            } catch (JSONException e2) {
                UniSdkUtils.d(TAG, "bindNetworkCard extendFuncCall Exception: " + e2.getMessage());
            }
            UniSdkUtils.d(TAG, "bindNetworkCard Exception: " + e.getMessage());
        }
    }

    /**
     * Sends the current link state, where wwan and wlan are true only while the matching Network
     * field is non-null. Monitor callbacks pass null, so they send a new object that carries only
     * methodId and the two flags. readNetworkCardState passes the request, so its fields and
     * result string go along too. When sdk is null nothing is sent.
     */
    @TargetApi(21)
    private void callbackNetworkCardState(SdkBase sdk, JSONObject json) {
        try {
            UniSdkUtils.d(TAG, "callbackNetworkCardState, json: " + json);
            if (json == null) {
                json = new JSONObject();
            }
            json.put("methodId", "monitorNetworkCardState");
            json.put("wwan", this.mobileNetwork != null);
            json.put("wlan", this.wifiNetwork != null);
            UniSdkUtils.d(TAG, "callbackNetworkCardState return: " + json);
            if (sdk != null) {
                ExtendCode.formatResult(json, ExtendCode.SUCCESS);
                sdk.extendFuncCall(json.toString());
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "callbackNetworkCardState Exception: " + e.getMessage());
        }
    }

    /**
     * Unregisters both monitor callbacks and clears the cached networks, each only if its callback
     * is set, so calling it when nothing is monitored does nothing. Clearing the callback fields
     * lets startNetworkCardStateListener register again; otherwise its guard would skip
     * registration.
     */
    @TargetApi(21)
    private void closeNetworkCardListener(JSONObject extendFuncBack, Context context) {
        try {
            UniSdkUtils.i(TAG, "closeNetworkCardListener extendFunc: " + extendFuncBack.toString());
            // "connectivity" is the Context.CONNECTIVITY_SERVICE name.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            if (Build.VERSION.SDK_INT >= 21) {
                if (this.mobileRequestCallback != null) {
                    connectivityManager.unregisterNetworkCallback(this.mobileRequestCallback);
                    this.mobileRequestCallback = null;
                    if (this.mobileNetwork != null) {
                        this.mobileNetwork = null;
                    }
                }
                if (this.wifiRequestCallback != null) {
                    connectivityManager.unregisterNetworkCallback(this.wifiRequestCallback);
                    this.wifiRequestCallback = null;
                    if (this.wifiNetwork != null) {
                        this.wifiNetwork = null;
                    }
                }
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "closeNetworkCardListener Exception: " + e.getMessage());
        }
    }

    /**
     * One-off fallback used when no monitor is running. It requests a network with capabilities
     * 12, 15 and 13 (INTERNET, NOT_VPN, NOT_RESTRICTED), requires transport 0 (cellular) and drops
     * transport 1 (Wi-Fi), then binds fd to the network the callback hands over.
     */
    @TargetApi(21)
    private void directBindMobileNetworkCard(int fd, SdkBase sdk, JSONObject json, Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        connectivityManager.requestNetwork(new NetworkRequest.Builder()
                        .addCapability(12)
                        .addCapability(15)
                        .addCapability(13)
                        .removeTransportType(1)
                        .addTransportType(0)
                        .build(),
                new ConnectivityManager.NetworkCallback() {
                    // Whether the network becomes available, starts losing or is lost, fd is bound
                    // to it and the callback then unregisters itself, which ends this one-off
                    // request.
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        UniSdkUtils.i(TAG, "direct MobileNetwork: onAvailable");
                        handleBindNetworkCard(fd, network, sdk, json);
                        connectivityManager.unregisterNetworkCallback(this);
                    }

                    @Override
                    public void onLosing(Network network, int maxMsToLive) {
                        super.onLosing(network, maxMsToLive);
                        UniSdkUtils.i(TAG, "direct MobileNetwork: onLosing");
                        handleBindNetworkCard(fd, network, sdk, json);
                        connectivityManager.unregisterNetworkCallback(this);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        UniSdkUtils.i(TAG, "direct MobileNetwork: onLost");
                        handleBindNetworkCard(fd, network, sdk, json);
                        connectivityManager.unregisterNetworkCallback(this);
                    }

                }
        );
    }

    /**
     * Same as directBindMobileNetworkCard with the transports swapped: Wi-Fi (1) is required and
     * cellular (0) is dropped.
     */
    @TargetApi(21)
    private void directBindWifiNetworkCard(int fd, SdkBase sdk, JSONObject json, Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        connectivityManager.requestNetwork(new NetworkRequest.Builder()
                        .addCapability(12)
                        .addCapability(15)
                        .addCapability(13)
                        .removeTransportType(0)
                        .addTransportType(1)
                        .build(),
                new ConnectivityManager.NetworkCallback() {
                    // As in the cellular version, each event binds fd to the given network and
                    // then unregisters this callback.
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        UniSdkUtils.i(TAG, "direct WifiNetwork: onAvailable");
                        handleBindNetworkCard(fd, network, sdk, json);
                        connectivityManager.unregisterNetworkCallback(this);
                    }

                    @Override
                    public void onLosing(Network network, int maxMsToLive) {
                        super.onLosing(network, maxMsToLive);
                        UniSdkUtils.i(TAG, "direct WifiNetwork: onLosing");
                        handleBindNetworkCard(fd, network, sdk, json);
                        connectivityManager.unregisterNetworkCallback(this);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        UniSdkUtils.i(TAG, "direct WifiNetwork: onLost");
                        handleBindNetworkCard(fd, network, sdk, json);
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                }
        );
    }

    /**
     * Binds the socket fd to network and replies result true with SUCCESS. Any failure, in the
     * reflection or in bindSocket, replies result false with UNKNOWN_ERROR instead. fd must be an
     * open socket descriptor owned by the caller; the FileDescriptor only wraps its number.
     */
    @TargetApi(21)
    private void handleBindNetworkCard(int fd, Network network, SdkBase sdk, JSONObject json) {
        try {
            UniSdkUtils.d(TAG, "handleBindNetworkCard: network is not null. start bind , json: " + json.toString());
            // Wrap the raw socket fd in a FileDescriptor so it can be bound to the network
            FileDescriptor fileDescriptor = new FileDescriptor();
            // FileDescriptor has no public setter for its descriptor number, so setInt$ is looked
            // up and made accessible through reflection.
            Method method = FileDescriptor.class.getDeclaredMethod("setInt$", new Class[]{Integer.TYPE});
            method.setAccessible(true);
            method.invoke(fileDescriptor, new Object[]{Integer.valueOf(fd)});
            // From here on, traffic on that socket uses this network rather than the system
            // default network.
            network.bindSocket(fileDescriptor);
            json.putOpt("result", true);
            UniSdkUtils.i(TAG, "handleBindNetworkCard return: " + json);
            ExtendCode.formatResult(json, ExtendCode.SUCCESS);
            sdk.extendFuncCall(json.toString());
        } catch (Exception e) {
            try {
                json.putOpt("result", false);
                UniSdkUtils.i(TAG, "handleBindNetworkCard return: " + json);
                ExtendCode.formatResult(json, ExtendCode.UNKNOWN_ERROR);
                sdk.extendFuncCall(json.toString());
            } catch (Exception e2) {
                UniSdkUtils.d(TAG, "handleBindNetworkCard extendFuncCall Exception: " + e2.getMessage());
            }
            UniSdkUtils.d(TAG, "handleBindNetworkCard Exception: " + e.getMessage());
        }
    }

    /**
     * Starts monitoring on API 21 and up and sends no reply itself; state updates arrive later
     * from the callbacks.
     */
    @TargetApi(21)
    private void openNetworkCardStateListener(JSONObject extendFuncBack, SdkBase sdk, Context context) {
        try {
            UniSdkUtils.i(TAG, "openNetworkCardStateListener extendFunc: " + extendFuncBack.toString());
            if (Build.VERSION.SDK_INT >= 21) {
                startNetworkCardStateListener(context, sdk);
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "openNetworkCardStateListener Exception: " + e.getMessage());
        }
    }

    /**
     * Replies result "success" only when both monitor callbacks are registered, otherwise
     * "failed". Both replies also carry the current wwan and wlan flags added by
     * callbackNetworkCardState.
     */
    private void readNetworkCardState(SdkBase sdk, JSONObject resultJson) {
        try {
            if (this.mobileRequestCallback == null || this.wifiRequestCallback == null) {
                resultJson.put("result", "failed");
                callbackNetworkCardState(sdk, resultJson);
                UniSdkUtils.i(TAG, "readNetworkCardState: Not Initialized");
                return;
            }
            resultJson.put("result", "success");
            callbackNetworkCardState(sdk, resultJson);
            UniSdkUtils.i(TAG, "readNetworkCardState: Initialized");
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "readNetworkCardState Exception: " + e.getMessage());
        }
    }

    /**
     * Needs API 23; on API 21 or 22 nothing is done and no reply is sent. A cached network from
     * the monitor is used when present. If neither monitor is registered, a direct one-off request
     * is made. If a monitor runs but the wanted network is down, the reply has result false with
     * the SUCCESS code. DEFAULT has no cached network and reaches the direct branch, but neither
     * call matches, so no reply is sent.
     */
    @TargetApi(21)
    private void startBindNetworkCard(NetworkType networkType, int fd, JSONObject json, SdkBase sdk, Context context) {
        UniSdkUtils.d(TAG, "startBindNetworkCard: networkType " + networkType.name() + " fd: " + fd);
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Network network = null;
                NetworkType type = NetworkType.DEFAULT;
                switch (networkType) {
                    case MOBILE:
                        type = NetworkType.MOBILE;
                        network = this.mobileNetwork;
                        break;
                    case WIFI:
                        type = NetworkType.WIFI;
                        network = this.wifiNetwork;
                        break;
                    default:
                        break;
                }
                if (network != null) {
                    handleBindNetworkCard(fd, network, sdk, json);
                } else if (this.mobileRequestCallback == null && this.wifiRequestCallback == null) {
                    UniSdkUtils.d(TAG, "startBindNetworkCard: not init, force bind");
                    if (type == NetworkType.MOBILE) {
                        directBindMobileNetworkCard(fd, sdk, json, context);
                    } else if (type == NetworkType.WIFI) {
                        directBindWifiNetworkCard(fd, sdk, json, context);
                    }
                } else {
                    UniSdkUtils.d(TAG, "startBindNetworkCard: network is null");
                    json.putOpt("result", false);
                    UniSdkUtils.d(TAG, "startBindNetworkCard return: " + json);
                    ExtendCode.formatResult(json, ExtendCode.SUCCESS);
                    sdk.extendFuncCall(json.toString());
                }
            } catch (Exception e) {
                try {
                    json.putOpt("result", false);
                    UniSdkUtils.i(TAG, "startBindNetworkCard return: " + json);
                    ExtendCode.formatResult(json, ExtendCode.UNKNOWN_ERROR);
                    sdk.extendFuncCall(json.toString());
                } catch (JSONException e2) {
                    UniSdkUtils.d(TAG, "startBindNetworkCard Exception: " + e2.getMessage());
                }
                UniSdkUtils.d(TAG, "startBindNetworkCard Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Registers a cellular request and a Wi-Fi request whose callbacks update mobileNetwork and
     * wifiNetwork and push the state to the caller after each change. If either callback is
     * already set, the method returns without registering again, so repeated opens don't stack
     * requests. Below API 23 nothing is registered.
     */
    @TargetApi(21)
    private void startNetworkCardStateListener(Context context, final SdkBase sdk) {
        try {
            if (this.mobileRequestCallback != null || this.wifiRequestCallback != null) {
                UniSdkUtils.i(TAG, "startNetworkCardStateListener: Initialized");
            } else if (Build.VERSION.SDK_INT >= 23) {
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
                NetworkRequest mobileRequest = new NetworkRequest.Builder()
                        .addCapability(12)
                        .addCapability(15)
                        .addCapability(13)
                        .removeTransportType(1)
                        .addTransportType(0)
                        .build();
                NetworkRequest wifiRequest = new NetworkRequest.Builder()
                        .addCapability(12)
                        .addCapability(15)
                        .addCapability(13)
                        .removeTransportType(0)
                        .addTransportType(1)
                        .build();
                // Losing is treated like lost: the cached network is cleared at once, so a later
                // bind to this type is answered result false instead of using a network that is
                // going away.
                this.mobileRequestCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        mobileNetwork = network;
                        UniSdkUtils.i(TAG, "MobileNetwork: onAvailable");
                        callbackNetworkCardState(sdk, null);
                    }

                    @Override
                    public void onLosing(Network network, int maxMsToLive) {
                        super.onLosing(network, maxMsToLive);
                        mobileNetwork = null;
                        UniSdkUtils.i(TAG, "MobileNetwork: onLosing");
                        callbackNetworkCardState(sdk, null);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        mobileNetwork = null;
                        UniSdkUtils.i(TAG, "MobileNetwork: onLost");
                        callbackNetworkCardState(sdk, null);
                    }
                };
                // The cellular request is registered before the Wi-Fi callback is built, so a
                // failure after this point leaves only mobileRequestCallback set.
                connectivityManager.requestNetwork(mobileRequest, this.mobileRequestCallback);
                // Mirrors the cellular callback for Wi-Fi, keeping wifiNetwork in step with what
                // the system reports.
                this.wifiRequestCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        wifiNetwork = network;
                        UniSdkUtils.i(TAG, "WifiNetwork: onAvailable");
                        callbackNetworkCardState(sdk, null);
                    }

                    @Override
                    public void onLosing(Network network, int maxMsToLive) {
                        super.onLosing(network, maxMsToLive);
                        wifiNetwork = null;
                        UniSdkUtils.i(TAG, "WifiNetwork: onLosing");
                        callbackNetworkCardState(sdk, null);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        wifiNetwork = null;
                        UniSdkUtils.i(TAG, "WifiNetwork: onLost");
                        callbackNetworkCardState(sdk, null);
                    }

                };
                connectivityManager.requestNetwork(wifiRequest, this.wifiRequestCallback);
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "startNetworkCardStateListener Exception: " + e.getMessage());
        }
    }
}

/*
 * Routes JSON requests, keyed by a methodId string, to a NetworkBoostManager and writes each
 * outcome back into the same JSON, which is then handed as a string to a LibJsonCallbackListener.
 * handleFuncJson tries a chain of handlers in order, and each handler claims only the methodIds it
 * knows. A gate between the bind/unbind pair and the rest stops all later handlers while the
 * service is not connected. Binding creates the manager once and keeps it, and connection state
 * lives in netBoosterEnable, which the service callbacks set. Each callback kind can be registered
 * once at a time, and the live instance is kept in a field so that unregistering passes the same
 * object back.
 */
package com.netease.ntunisdk.xmperlib.net;

import android.content.Context;

import com.netease.ntunisdk.xmperlib.LibJsonCallbackListener;
import com.netease.ntunisdk.xmperlib.LogUtil;
import com.xiaomi.NetworkBoost.IAIDLMiuiNetSelectCallback;
import com.xiaomi.NetworkBoost.IAIDLMiuiNetworkCallback;
import com.xiaomi.NetworkBoost.NetLinkLayerQoE;
import com.xiaomi.NetworkBoost.NetworkBoostManager;
import com.xiaomi.NetworkBoost.ServiceCallback;

import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one manager and at most one registered callback of each kind per instance. Callers must
 * send bindNetBooster and wait for the connected netBoosterState message before other methodIds
 * return anything but code 5.
 */
public class NetBooster {
    private static final String TAG = "NetBooster";
    /**
     * Only its application context is handed to the manager, in bindNetBooster.
     */
    private final Context context;
    /**
     * Null until the first bindNetBooster and never reset afterwards, so rebinding reuses the same
     * manager and its service callback.
     */
    private NetworkBoostManager networkBoostManager;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or unbindNetBooster.
     * It is volatile so that a write from the service callbacks is seen by later handleFuncJson
     * calls on other threads. While it is true, networkBoostManager is non-null, which every
     * handler after the gate relies on.
     */
    private volatile boolean netBoosterEnable;

    /**
     * Allowed prio values for setSockPrio, checked with List.contains on the boxed int. A missing
     * "prio" reads as 0 and therefore passes.
     */
    private static final List<Integer> setSockPrioRange = Arrays.asList(176, 96, 32, 0);
    /**
     * Accepted "cc" names for setTCPCongestion. Matching is case-sensitive, so "Cubic" is refused
     * with code 2.
     */
    private static final List<String> congestionCtrlAlgorithm = Arrays.asList("reno", "cubic");

    /**
     * Callback currently passed to enableWifiSelectionOpt, with null meaning none is enabled. It
     * is stored only when the manager accepts it and cleared on disable.
     */
    private IAIDLMiuiNetSelectCallback lastIAIDLMiuiNetSelectCallback;
    /**
     * Network callback from registerCallback. Null lets a new registration through, and non-null
     * makes unregisterCallback pass this exact instance back.
     */
    private IAIDLMiuiNetworkCallback lastIAIDLMiuiNetworkCallbackListener;
    /**
     * QoE callback from registerNetLinkCallback, kept under the same store-on-success,
     * clear-on-unregister rule.
     */
    private AIDLMiuiNetQoECallbackImpl lastIAidlMiuiNetQoECallback;

    public NetBooster(Context context) {
        this.context = context;
    }

    /**
     * Result codes written into funcJson are: 0 for success, 1 for an unknown methodId, 2 for a
     * bad argument, 3 for nothing to undo, 4 for already done, 5 for the service not connected,
     * and 999 for any exception. Both the normal path and the exception path end by passing the
     * JSON to the listener. Bind and unbind can also produce separate netBoosterState messages.
     */
    public void handleFuncJson(String methodId, final JSONObject funcJson, final LibJsonCallbackListener callbackListener, Object... objects) {
        try {
            // Short-circuit ||: the first handler returning true stops the chain.
            // checkNetBoosterDisable sits after bind/unbind so that those two work while
            // disconnected, and before the rest because they call networkBoostManager directly.
            // While disconnected it claims every other methodId, unknown ones included, so those
            // get code 5 rather than 1.
            boolean b = bindNetBooster(methodId, funcJson, callbackListener, objects)
                    || unbindNetBooster(methodId, funcJson, callbackListener, objects)
                    || checkNetBoosterDisable(funcJson, callbackListener, objects)
                    || setInterfaceParam(methodId, funcJson, callbackListener, objects)
                    || switchNet(methodId, funcJson, callbackListener, objects)
                    || setConnectParam(methodId, funcJson, callbackListener, objects)
                    || countNetTraffic(methodId, funcJson, callbackListener, objects)
                    || enableNetSelection(methodId, funcJson, callbackListener, objects)
                    || cellularNetFunc(methodId, funcJson, callbackListener, objects);

            if (b) {
                // A handler that reported an error or an "already" state has set respMsg, so its
                // code is kept. Handlers that only put "result" fall through to code 0, so for
                // example "result": false from the manager still reports respCode 0.
                if (!funcJson.has("respMsg"))
                    Util.putSuccessfulCodeMessage(funcJson);
            } else {
                funcJson.put("respCode", 1);
                funcJson.put("respMsg", "methodId not exist");
            }
            callbackListener.callback(funcJson.toString());
        } catch (Exception e) {
            // Exceptions thrown by the manager or by JSON puts end here with code 999 and the
            // exception message. Fields the handler put before the throw stay in the JSON.
            Util.putException(funcJson, e);
            callbackListener.callback(funcJson.toString());
            if (LogUtil.isDebug) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "handleFuncJson -> e: " + e.getMessage());
        }
    }

    /**
     * The first call builds the manager with a ServiceCallback and starts binding; its reply only
     * says the request was handled, and the connection outcome arrives later as a separate
     * "netBoosterState" message. Later calls rebind the same manager when disconnected, or answer
     * code 4 when already connected.
     */
    private boolean bindNetBooster(String methodId, final JSONObject funcJson, final LibJsonCallbackListener callbackListener, Object... objects) throws JSONException {
        boolean meets = false;
        if ("bindNetBooster".equals(methodId)) {
            meets = true;
            if (networkBoostManager == null) {
                ServiceCallback serviceCallback = new ServiceCallback() {
                    // Snapshot of the request taken when the callback is built, so later changes
                    // to funcJson do not reach the state messages. The same object is reused for
                    // every connect and disconnect notification, so its fields carry over between
                    // them.
                    final JSONObject jsonInner = new JSONObject(funcJson.toString());

                    @Override
                    public void onServiceConnected() {
                        uniCallback(true);
                    }

                    @Override
                    public void onServiceDisconnected() {
                        uniCallback(false);
                    }

                    // Updates the shared flag before reporting, so a request handled after the
                    // message sees the new state. Any exception while building or sending the
                    // message is swallowed, so that notification is simply not delivered.
                    void uniCallback(boolean flag) {
                        netBoosterEnable = flag;
                        try {
                            jsonInner.put("methodId", "netBoosterState");
                            Util.putSuccessfulCodeMessage(jsonInner);
                            jsonInner.put("netBoosterEnable", netBoosterEnable);
                            callbackListener.callback(jsonInner.toString());
                        } catch (Exception ignored) {

                        }
                    }
                };
                networkBoostManager = new NetworkBoostManager(context.getApplicationContext(), serviceCallback);
                networkBoostManager.bindService();
            } else {
                // A manager with the flag false means an earlier unbind or disconnect. Binding
                // again reuses the existing ServiceCallback and its jsonInner.
                if (!netBoosterEnable) {
                    networkBoostManager.bindService();
                } else {
                    funcJson.put("respCode", 4);
                    funcJson.put("respMsg", "already bind");
                }
            }
        }
        return meets;
    }

    /**
     * Unlike binding, the state change is immediate: the flag is cleared here, and the
     * netBoosterState message with netBoosterEnable false is sent before handleFuncJson sends the
     * normal reply.
     */
    private boolean unbindNetBooster(String methodId, final JSONObject funcJson, final LibJsonCallbackListener callbackListener, Object... objects) throws JSONException {
        boolean meets = false;
        if ("unbindNetBooster".equals(methodId)) {
            meets = true;
            // No manager means bind was never requested, and this case answers code 5 rather than
            // 3.
            if (networkBoostManager == null) {
                funcJson.put("respCode", 5);
                funcJson.put("respMsg", "netBooster is disable");
            } else {
                if (netBoosterEnable) {
                    networkBoostManager.unbindService();
                    netBoosterEnable = false;
                    // Works on a copy, so renaming methodId for the state message leaves funcJson
                    // untouched.
                    JSONObject jsonObject = new JSONObject(funcJson.toString());
                    jsonObject.put("methodId", "netBoosterState");
                    jsonObject.put("netBoosterEnable", netBoosterEnable);
                    Util.putSuccessfulCodeMessage(jsonObject);
                    callbackListener.callback(jsonObject.toString());
                } else {
                    funcJson.put("respCode", 3);
                    funcJson.put("respMsg", "already unbind");
                }
            }
        }
        return meets;
    }

    /**
     * Returns true to end the chain with code 5. While connected it returns false, so dispatch
     * continues to the handlers that call the manager.
     */
    private boolean checkNetBoosterDisable(JSONObject funcJson, LibJsonCallbackListener callbackListener, Object... objects) throws JSONException {
        if (!netBoosterEnable) {
            funcJson.put("respCode", 5);
            funcJson.put("respMsg", "netBooster is disable");
            return true;
        }
        return false;
    }

    /**
     * Handles Wi-Fi interface and scan toggles, with each case storing the manager's return value
     * as "result". The default case returns false so the next handler is tried.
     */
    private boolean setInterfaceParam(String methodId, JSONObject funcJson, LibJsonCallbackListener callbackListener, Object... objects) throws Exception {
        boolean meets = true;
        switch (methodId) {
            case "setSlaveWifiEnable":
                // optBoolean gives false when "enable" is missing, so an omitted flag requests
                // false.
                funcJson.put("result", networkBoostManager.setSlaveWifiEnable(funcJson.optBoolean("enable")));
                break;
            case "isSupportDualWifi":
                funcJson.put("result", networkBoostManager.isSupportDualWifi());
                break;
            case "activeScan":
                // Scan channels come only from the varargs, not from the JSON. A missing array, or
                // one of another type such as Integer[], gives code 2.
                if (objects.length > 0 && objects[0] instanceof int[]) {
                    int[] scanChannels = (int[]) objects[0];
                    funcJson.put("result", networkBoostManager.activeScan(scanChannels));
                } else {
                    funcJson.put("respCode", 2);
                    funcJson.put("respMsg", "check the object input, should be int[]");
                    break;
                }
                break;
            case "abortScan":
                funcJson.put("result", networkBoostManager.abortScan());
                break;
            case "suspendBackgroundScan":
                funcJson.put("result", networkBoostManager.suspendBackgroundScan());
                break;
            case "resumeBackgroundScan":
                funcJson.put("result", networkBoostManager.resumeBackgroundScan());
                break;
            case "suspendWifiPowerSave":
                funcJson.put("result", networkBoostManager.suspendWifiPowerSave());
                break;
            case "resumeWifiPowerSave":
                funcJson.put("result", networkBoostManager.resumeWifiPowerSave());
                break;
            default:
                meets = false;
        }

        return meets;
    }

    /**
     * Covers interface listing, QoE queries, the network and link callbacks, and binding a
     * descriptor or socket to an interface.
     */
    private boolean switchNet(String methodId, final JSONObject funcJson, final LibJsonCallbackListener callbackListener, Object... objects) throws Exception {
        boolean meets = true;
        switch (methodId) {
            case "getAvailableIfaces":
                // Copies the manager's map into a nested JSON object key by key.
                Map<String, String> availableIfaceMap = networkBoostManager.getAvailableIfaces();
                JSONObject availableIfaceJsonObject = new JSONObject();
                for (String key : availableIfaceMap.keySet()) {
                    availableIfaceJsonObject.put(key, availableIfaceMap.get(key));
                }
                funcJson.put("result", availableIfaceJsonObject);
                break;
            case "getQoEByAvailableIfaceNameV1":
                // optString gives an empty name when "ifaceName" is absent. A null QoE from the
                // manager becomes a JSON object holding only a message field.
                NetLinkLayerQoE netLinkLayerQoE = networkBoostManager.getQoEByAvailableIfaceNameV1(funcJson.optString("ifaceName"));
                funcJson.put("netLinkLayerQoE", NetLinkLayerQoEJsonCreator.createJson(netLinkLayerQoE));
                break;
            case "registerCallback":
                // Only one network callback is allowed at a time. The instance is kept only if the
                // manager accepted it, so a rejected registration can be retried.
                if (lastIAIDLMiuiNetworkCallbackListener == null) {
                    // The callback receives a string copy of the request, taken before "result" is
                    // added.
                    AIDLMiuiNetworkCallbackImpl callbackListener1 = new AIDLMiuiNetworkCallbackImpl(callbackListener, funcJson.toString());
                    boolean result = networkBoostManager.registerCallback(callbackListener1);
                    funcJson.put("result", result);
                    if (result) {
                        lastIAIDLMiuiNetworkCallbackListener = callbackListener1;
                    }
                } else {
                    funcJson.put("respCode", 4);
                    funcJson.put("respMsg", "already registered");
                }
                break;
            case "unregisterCallback":
                if (lastIAIDLMiuiNetworkCallbackListener == null) {
                    funcJson.put("respCode", 3);
                    funcJson.put("respMsg", "Not yet registered, or already unregistered");
                } else {
                    // The field is cleared even when the manager reports false, so a second
                    // unregister always answers code 3.
                    boolean b = networkBoostManager.unregisterCallback(lastIAIDLMiuiNetworkCallbackListener);
                    funcJson.put("result", b);
                    lastIAIDLMiuiNetworkCallbackListener = null;
                }
                break;
            case "registerNetLinkCallback":
                // A missing "interval" reads as 0, which is in range. Values such as 6 or -1 give
                // code 2, and nothing is registered.
                int interval = funcJson.optInt("interval");
                if (interval >= 0 && interval <= 5) {
                    if (lastIAidlMiuiNetQoECallback == null) {
                        AIDLMiuiNetQoECallbackImpl callbackListener2 = new AIDLMiuiNetQoECallbackImpl(funcJson.toString(), callbackListener);
                        boolean b = networkBoostManager.registerNetLinkCallback(callbackListener2, interval);
                        funcJson.put("result", b);
                        if (b) {
                            lastIAidlMiuiNetQoECallback = callbackListener2;
                        }
                    } else {
                        funcJson.put("respCode", 4);
                        funcJson.put("respMsg", "already registered");
                    }
                } else {
                    funcJson.put("respCode", 2);
                    funcJson.put("respMsg", "The interval is illegal, should be in the range 0 to 5(include 0 and 5)");
                }
                break;
            case "unregisterNetLinkCallback":
                if (lastIAidlMiuiNetQoECallback == null) {
                    funcJson.put("respCode", 3);
                    funcJson.put("respMsg", "Not yet registered, or already unregistered");
                } else {
                    funcJson.put("result", networkBoostManager.unregisterNetLinkCallback(lastIAidlMiuiNetQoECallback));
                    lastIAidlMiuiNetQoECallback = null;
                }
                break;
            case "setTrafficTransInterface":
                // A missing "bindInterface" becomes an empty string.
                String bindInterface = funcJson.optString("bindInterface");
                // The runtime type picks the manager's int or Socket overload.
                Object fdOrSocket = getFdOrSocket(funcJson, objects);
                if (fdOrSocket instanceof Integer) {
                    funcJson.put("result", networkBoostManager.setTrafficTransInterface((int) fdOrSocket, bindInterface));
                } else if (fdOrSocket instanceof Socket) {
                    funcJson.put("result", networkBoostManager.setTrafficTransInterface((Socket) fdOrSocket, bindInterface));
                } else {
                    funcJson.put("respCode", 2);
                    funcJson.put("respMsg", "neither Integer nor Socket");
                }
                break;
            default:
                meets = false;
        }
        return meets;
    }

    /**
     * With no extra arguments the descriptor comes from "fd", or 0 if it is absent; for example,
     * {"fd":42} yields Integer 42 and the int overload. Otherwise the first extra argument is
     * returned as is, and callers accept only an Integer or a Socket.
     */
    private Object getFdOrSocket(JSONObject jsonObject, Object... objects) {
        if (objects.length == 0) {
            return jsonObject.optInt("fd");
        }
        return objects[0];
    }

    private boolean setConnectParam(String methodId, JSONObject funcJson, LibJsonCallbackListener callbackListener, Object... objects) throws Exception {
        boolean meets = true;
        Object fdOrSocket;
        switch (methodId) {
            case "setSockPrio":
                // For example, prio 64 is not in the list and gets code 2 before any descriptor is
                // looked up.
                int prio = funcJson.optInt("prio");
                if (setSockPrioRange.contains(prio)) {
                    fdOrSocket = getFdOrSocket(funcJson, objects);
                    if (fdOrSocket instanceof Integer) {
                        funcJson.put("result", networkBoostManager.setSockPrio((int) fdOrSocket, prio));
                    } else if (fdOrSocket instanceof Socket) {
                        funcJson.put("result", networkBoostManager.setSockPrio((Socket) fdOrSocket, prio));
                    } else {
                        funcJson.put("respCode", 2);
                        funcJson.put("respMsg", "neither Integer nor Socket");
                    }
                } else {
                    funcJson.put("respCode", 2);
                    funcJson.put("respMsg", "prio is illegal, should be 176 or 96 or 32 or 0");
                }
                break;
            case "setTCPCongestion":
                // An absent "cc" defaults to "cubic", which passes the check.
                String cc = funcJson.optString("cc", "cubic");
                if (congestionCtrlAlgorithm.contains(cc)) {
                    fdOrSocket = getFdOrSocket(funcJson, objects);
                    if (fdOrSocket instanceof Integer) {
                        funcJson.put("result", networkBoostManager.setTCPCongestion((int) fdOrSocket, cc));
                    } else if (fdOrSocket instanceof Socket) {
                        funcJson.put("result", networkBoostManager.setTCPCongestion((Socket) fdOrSocket, cc));
                    } else {
                        funcJson.put("respCode", 2);
                        funcJson.put("respMsg", "neither Integer nor Socket");
                    }
                } else {
                    funcJson.put("respCode", 2);
                    funcJson.put("respMsg", "cc is illegal, should be reno or cubic");
                }
                break;
            default:
                meets = false;
        }
        return meets;
    }

    private boolean countNetTraffic(String methodId, JSONObject funcJson, LibJsonCallbackListener callbackListener, Object... objects) throws Exception {
        boolean meets = true;
        switch (methodId) {
            case "requestAppTrafficStatistics":
                // type must be 0 to 2 inclusive, and an absent type reads as 0. startTime and
                // endTime default to 0 when absent and are passed to the manager unchecked.
                int type = funcJson.optInt("type");
                if (type >= 0 && type <= 2) {
                    Map<String, String> stringStringMap = networkBoostManager.requestAppTrafficStatistics(type, funcJson.optLong("startTime"), funcJson.optLong("endTime"));
                    JSONObject object = new JSONObject();
                    for (String key : stringStringMap.keySet()) {
                        object.put(key, stringStringMap.get(key));
                    }
                    funcJson.put("trafficStatistics", object);
                } else {
                    funcJson.put("respCode", 2);
                    funcJson.put("respMsg", "The type is illegal, should be 0 or 1 or 2");
                }
                break;
            default:
                meets = false;
        }
        return meets;
    }

    /**
     * Allows one Wi-Fi selection callback to be enabled at a time. It is stored only on success
     * and cleared on disable whatever the manager returns.
     */
    private boolean enableNetSelection(String methodId, JSONObject funcJson, LibJsonCallbackListener callbackListener, Object... objects) throws Exception {
        boolean meets = true;
        switch (methodId) {
            case "enableWifiSelectionOpt":
                int type = funcJson.optInt("type");
                if (type >= 0 && type <= 2) {
                    if (lastIAIDLMiuiNetSelectCallback == null) {
                        AIDLMiuiNetSelectCallbackImpl callbackListener1 = new AIDLMiuiNetSelectCallbackImpl(funcJson.toString(), callbackListener);
                        boolean result = networkBoostManager.enableWifiSelectionOpt(callbackListener1, type);
                        funcJson.put("result", result);
                        if (result) {
                            lastIAIDLMiuiNetSelectCallback = callbackListener1;
                        }
                    } else {
                        funcJson.put("respCode", 4);
                        funcJson.put("respMsg", "already registered");
                    }
                } else {
                    funcJson.put("respCode", 2);
                    funcJson.put("respMsg", "The type is illegal, should be 0 or 1 or 2");
                }
                break;
            case "triggerWifiSelection":
                // No "result" is put, so the reply carries only code 0.
                networkBoostManager.triggerWifiSelection();
                break;
            case "disableWifiSelectionOpt":
                if (lastIAIDLMiuiNetSelectCallback == null) {
                    funcJson.put("respCode", 3);
                    funcJson.put("respMsg", "Not yet enable, or already disabled");
                } else {
                    funcJson.put("result", networkBoostManager.disableWifiSelectionOpt(lastIAIDLMiuiNetSelectCallback));
                    lastIAIDLMiuiNetSelectCallback = null;
                }
                break;
            case "reportBssidScore":
                // optJSONObject gives null both for a missing key and for a non-object value, and
                // both cases answer code 2.
                JSONObject bssidScore = funcJson.optJSONObject("bssidScore");
                if (bssidScore == null) {
                    funcJson.put("respCode", 2);
                    funcJson.put("respMsg", "check the bssidScore, bssidScore should be JSONObject");
                } else {
                    // Flattens the object into a String map for the manager. Nothing from the call
                    // is recorded, so the reply is plain success.
                    Map<String, String> bssidScoreMap = new HashMap<>();
                    Iterator<String> keys = bssidScore.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        bssidScoreMap.put(key, bssidScore.getString(key));
                    }
                    networkBoostManager.reportBssidScore(bssidScoreMap);
                }
                break;
            default:
                meets = false;
        }

        return meets;
    }

    /**
     * Last handler in the chain and reached only while connected. Its default of false makes
     * handleFuncJson answer code 1.
     */
    private boolean cellularNetFunc(String methodId, JSONObject funcJson, LibJsonCallbackListener callbackListener, Object... objects) throws Exception {
        boolean meets = true;
        switch (methodId) {
            case "isSupportDualCelluarData":
                funcJson.put("result", networkBoostManager.isSupportDualCelluarData());
                break;
            case "isCelluarDSDAState":
                funcJson.put("result", networkBoostManager.isCelluarDSDAState());
                break;
            case "setDualCelluarDataEnable":
                // A missing "enable" reads as false.
                funcJson.put("result", networkBoostManager.setDualCelluarDataEnable(funcJson.optBoolean("enable")));
                break;
            default:
                meets = false;
        }
        return meets;
    }
}

/*
 * The static hub of the SDK layer. init resets all state and reads the packaged config: top-level
 * strings become the channel SDK's props, and "modules" names the module classes. It then creates
 * the channel SDK and the modules, applies their config and inits them in that order. The
 * activity's lifecycle calls fan out to the channel SDK first, then to the modules.
 * dispatchExtendFunc routes bus requests, and the login plug-in chain turns a channel login into
 * the game's loginDone. Every result reaches the game through notifyGame.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK layer's entry. init(activity) reads the packaged config (assets/ntunisdk_config: top-level
 * strings are the initial props, "modules" the module class names), creates the channel SDK and the
 * modules, and runs their init. The activity's lifecycle is handed to all of them; ntExtendFunc,
 * login and pay are dispatched to them; their results go to the game's listener.
 */
public class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    private static final String BASE_VERSION = "1.6.3";
    /**
     * Created by reflection in init. When it cannot be built, a PlainSdk named "base" stands in.
     */
    private static final String CHANNEL_CLASS = "com.netease.ntunisdk.Sdkhuawei";
    private static final String DOWNLOADER_CLASS = "com.netease.ntunisdk.base.SdkDownloader";
    private static final String PERMISSION_CHANNEL = "netease_permission_kit";
    private static final String MODULES_SOURCE = "unisdk_base";

    /** Where the game gets every result: name is extendFuncCall, finishInit, loginDone, ... */
    public interface GameListener {
        void onSdkResult(String name, Object... args);
    }

    /**
     * Replaced on each init. volatile, so readers on other threads see the new instance.
     */
    private static volatile SdkBase inst;
    private static volatile SdkBase dlInst;
    private static volatile GameListener gameListener;
    /**
     * Insertion-ordered, so modules() and every fan-out follow creation order. A module with a
     * channel name already present replaces the value but keeps the first position.
     */
    private static final Map<String, Object> sdkInstMap = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    /**
     * Maps a methodId to the one module that gets it. A later registration of the same methodId
     * replaces the earlier one.
     */
    private static final Map<String, SdkBase> extendFuncs = new ConcurrentHashMap<String, SdkBase>();
    /**
     * The plug-ins still to run in the current login, guarded by synchronizing on the list itself.
     */
    private static final List<SdkBase> loginPlugins = new ArrayList<SdkBase>();
    /**
     * Kept across init calls, so the permission callback is added to ModulesManager only once per
     * process.
     */
    private static boolean permissionAnswers;

    /** The channel SDK, or null before init. */
    public static GamerInterface getInst() {
        return inst;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }

    /** The game installs its listener here (before init, to get the init results too). */
    public static void setGameListener(GameListener listener) {
        gameListener = listener;
    }

    /** The instance whose extendFunc hands a download job to the downloader. */
    public static synchronized SdkBase getDLInst() {
        if (dlInst == null) {
            // Before init there is no channel SDK, and the downloader is built with a null
            // context.
            Context ctx = inst != null ? inst.myCtx : null;
            try {
                dlInst = (SdkBase) Class.forName(DOWNLOADER_CLASS).getConstructor(Context.class).newInstance(ctx);
            } catch (Throwable e) {
                UniSdkUtils.e(TAG, "no downloader: " + e);
                // A missing downloader class still gives a usable instance. Its extendFunc only
                // logs the job.
                dlInst = new PlainSdk(ctx, "download");
            }
        }
        return dlInst;
    }

    static Map<String, Object> instMap() {
        return sdkInstMap;
    }

    /** The modules, in creation order. */
    static List<SdkBase> modules() {
        // Iterating a synchronizedMap's view needs the map's own lock. The copy lets callers loop
        // without holding it.
        List<SdkBase> list = new ArrayList<SdkBase>();
        synchronized (sdkInstMap) {
            for (Object module : sdkInstMap.values()) {
                if (module instanceof SdkBase) {
                    list.add((SdkBase) module);
                }
            }
        }
        return list;
    }

    private static List<SdkBase> all() {
        List<SdkBase> list = new ArrayList<SdkBase>();
        // The channel SDK always comes first, so it sees lifecycle calls and requests before any
        // module.
        if (inst != null) {
            list.add(inst);
        }
        list.addAll(modules());
        return list;
    }

    /** Creates the channel SDK and the configured modules with the game's activity, and inits them. */
    public static synchronized void init(Activity activity) {
        // Clears everything from an earlier init first, so a second call rebuilds the instances
        // from scratch.
        inst = null;
        dlInst = null;
        sdkInstMap.clear();
        extendFuncs.clear();
        synchronized (loginPlugins) {
            loginPlugins.clear();
        }
        JSONObject config = ApplicationHandler.readConfig(activity);
        ModulesManager.getInst().reInit(activity);
        if (!permissionAnswers) {
            permissionAnswers = true;
            ModulesManager.getInst().addModuleCallback(MODULES_SOURCE, "permission", new ModulesCallback() {
                @Override
                public void extendFuncCallback(String moduleName, String source, String data) {
                    answerPermission(data);
                }
            });
        }

        SdkBase channel = create(CHANNEL_CLASS, activity);
        // After this line inst is never null until the next init.
        inst = channel != null ? channel : new PlainSdk(activity, "base");
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = config.opt(key);
            // Only string values become props. For example, "DEBUG_MODE": 1 as a JSON number is
            // not copied here, though a doConfigVal call would store it as "1".
            if (value instanceof String) {
                inst.setPropStr(key, (String) value);
            }
        }
        // Read only after the config props are in, so the config's DEBUG_MODE decides logging.
        UniSdkUtils.isDebug = inst.getPropInt("DEBUG_MODE", 0) == 1;

        JSONArray names = config.optJSONArray("modules");
        for (int i = 0; names != null && i < names.length(); i++) {
            // The channel class listed as a module is skipped, so it is not created a second time.
            SdkBase module = CHANNEL_CLASS.equals(names.optString(i)) ? null : create(names.optString(i), activity);
            if (module != null) {
                sdkInstMap.put(module.getChannel(), module);
            }
        }
        // Every instance reads its config before any init runs, so an init can rely on props that
        // other instances set from the config.
        for (SdkBase sdk : all()) {
            try {
                sdk.doSepcialConfigVal(config);
            } catch (Throwable e) {
                UniSdkUtils.e(TAG, sdk.getChannel() + " config: " + e);
            }
        }
        for (final SdkBase sdk : all()) {
            try {
                // An init that throws is logged, and the rest still run; that instance sends no
                // finishInit. The game gets one finishInit per instance that reports, tagged with
                // its channel.
                sdk.init(new OnFinishInitListener() {
                    @Override
                    public void finishInit(int code) {
                        UniSdkUtils.i(TAG, sdk.getChannel() + " finishInit " + code);
                        notifyGame("finishInit", sdk.getChannel(), code);
                    }
                });
            } catch (Throwable e) {
                UniSdkUtils.e(TAG, sdk.getChannel() + " init: " + e);
            }
        }
    }

    private static SdkBase create(String className, Context activity) {
        try {
            SdkBase sdk = (SdkBase) Class.forName(className).getConstructor(Context.class).newInstance(activity);
            UniSdkUtils.i(TAG, "created " + className + " (" + sdk.getChannel() + ")");
            return sdk;
        } catch (Throwable e) {
            UniSdkUtils.e(TAG, "create " + className + " failed: " + e);
            return null;
        }
    }

    // ---- the activity's lifecycle, handed to the channel SDK and every module ----

    private interface Call {
        void on(SdkBase sdk);
    }

    /**
     * Works on a snapshot from all(), and a throwing instance does not stop the rest.
     */
    private static void forAll(String what, Call call) {
        for (SdkBase sdk : all()) {
            try {
                call.on(sdk);
            } catch (Throwable e) {
                UniSdkUtils.e(TAG, sdk.getChannel() + " " + what + ": " + e);
            }
        }
    }

    public static void sdkOnCreate(final Bundle savedInstanceState) {
        forAll("sdkOnCreate", sdk -> sdk.sdkOnCreate(savedInstanceState));
    }

    public static void sdkOnResume() {
        forAll("sdkOnResume", SdkBase::sdkOnResume);
    }

    public static void sdkOnPause() {
        forAll("sdkOnPause", SdkBase::sdkOnPause);
    }

    public static void sdkOnStop() {
        forAll("sdkOnStop", SdkBase::sdkOnStop);
    }

    public static void sdkOnRestart() {
        forAll("sdkOnRestart", SdkBase::sdkOnRestart);
    }

    public static void sdkOnNewIntent(final Intent intent) {
        forAll("sdkOnNewIntent", sdk -> sdk.sdkOnNewIntent(intent));
    }

    public static void sdkOnActivityResult(final int requestCode, final int resultCode, final Intent data) {
        forAll("sdkOnActivityResult", sdk -> sdk.sdkOnActivityResult(requestCode, resultCode, data));
    }

    public static void sdkOnRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        forAll("sdkOnRequestPermissionsResult", sdk -> sdk.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults));
        // ModulesManager is told after every instance has handled the result.
        ModulesManager.getInst().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ---- dispatch ----

    public static void registerExtendFunc(String methodId, SdkBase module) {
        extendFuncs.put(methodId, module);
    }

    /**
     * A methodId registered with ExtendFunc goes to its module only; any other goes to the channel
     * SDK and every module, each of which picks what is its own. A request naming a channel that no
     * instance has is answered respCode 1, as the instances answer a methodId they do not have.
     */
    static void dispatchExtendFunc(String json, Object... extra) {
        UniSdkUtils.i(TAG, "ntExtendFunc " + json);
        JSONObject request = null;
        try {
            request = new JSONObject(json);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "ntExtendFunc: not a JSON object: " + e.getMessage());
        }
        // Text that is not a JSON object gets an empty methodId and channel. It then goes to every
        // instance and is never answered with respCode 1.
        String methodId = request == null ? "" : request.optString("methodId");
        // A plug-in's answer moves the login chain on and is not dispatched to any instance.
        if ("loginPluginCallback".equals(methodId)) {
            nextLoginPlugin(request.optInt("loginDoneCode"));
            return;
        }
        if ("fromAiDetect".equals(methodId)) {
            // every AI-detect result is the game's, with the order of aiDetect4CheckOrder
            Object[] args = new Object[1 + (extra == null ? 0 : extra.length)];
            args[0] = json;
            if (extra != null) {
                System.arraycopy(extra, 0, args, 1, extra.length);
            }
            notifyGame("extendFuncCall", args);
            return;
        }
        String channel = request == null ? "" : request.optString("channel");
        // Permission requests go to the permission module through ModulesManager, not to the
        // instances.
        if (PERMISSION_CHANNEL.equals(channel) && "requestPermission".equals(methodId)) {
            ModulesManager.getInst().extendFunc(MODULES_SOURCE, "permission", json);
            return;
        }
        SdkBase registered = extendFuncs.get(methodId);
        // A registered methodId reaches its module only. Any other goes to the channel SDK, then
        // to every module.
        List<SdkBase> targets = registered != null ? Collections.singletonList(registered) : all();
        // A request without a channel, or with a registered methodId, never gets the not-found
        // reply.
        boolean channelFound = TextUtils.isEmpty(channel) || registered != null;
        for (SdkBase sdk : targets) {
            // Names compare without case, so "Ngwebview" matches an instance named "ngwebview".
            channelFound |= channel.equalsIgnoreCase(sdk.getChannel());
            try {
                // Extras are passed only when present; without them, each instance gets the
                // one-argument form.
                if (extra == null || extra.length == 0) {
                    sdk.extendFunc(json);
                } else {
                    sdk.extendFunc(json, extra);
                }
            } catch (Throwable e) {
                UniSdkUtils.e(TAG, sdk.getChannel() + " extendFunc: " + e);
            }
        }
        if (!channelFound) {
            try {
                // request is non-null here, because an unparsed request has an empty channel and
                // counts as found.
                request.put("respCode", 1);
                request.put("respMsg", "methodId not exist");
                notifyGame("extendFuncCall", request.toString());
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "ntExtendFunc reply: " + e);
            }
        }
    }

    /**
     * The permission module's answer to a requestPermission of the bus goes back on the bus to the
     * requesting channel (and to the game when the request says isCallGame).
     */
    private static void answerPermission(String data) {
        try {
            JSONObject answer = new JSONObject(data);
            // Sets the requester's name as channel, so the redispatch is addressed back to the
            // instance that asked.
            answer.put("channel", answer.optString("requestChannel"));
            if (answer.optBoolean("isCallGame")) {
                notifyGame("extendFuncCall", answer.toString());
            }
            dispatchExtendFunc(answer.toString());
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "permission answer: " + e);
        }
    }

    static void notifyGame(String name, Object... args) {
        // Reads the volatile field once, so a listener removed between the check and the call
        // cannot cause a null call.
        GameListener listener = gameListener;
        if (listener == null) {
            UniSdkUtils.w(TAG, "no game listener for " + name);
            return;
        }
        listener.onSdkResult(name, args);
    }

    // ---- the login plug-ins ----

    /**
     * After the channel's login the modules with LOGIN_PLUGIN_PRIORITY, highest first, each get
     * {"methodId":"loginPlugin","loginDoneCode":code} and answer loginPluginCallback with the code
     * for the next one; the last code is the game's login result. After a login with 0 the channel
     * queries its inventory.
     */
    static void startLoginPlugins(int code) {
        synchronized (loginPlugins) {
            // Drops any chain left from an earlier login before building the new one.
            loginPlugins.clear();
            for (SdkBase module : modules()) {
                // Uses the module's own prop, so a priority set on the channel SDK does not turn
                // every module into a plug-in.
                if (module.getOwnProp("LOGIN_PLUGIN_PRIORITY") != null) {
                    loginPlugins.add(module);
                }
            }
            Collections.sort(loginPlugins, new Comparator<SdkBase>() {
                @Override
                public int compare(SdkBase a, SdkBase b) {
                    // Highest first: priorities 5, 20 and 10 run 20, 10, 5. The sort is stable, so
                    // equal priorities keep creation order.
                    return b.getPropInt("LOGIN_PLUGIN_PRIORITY", 0) - a.getPropInt("LOGIN_PLUGIN_PRIORITY", 0);
                }
            });
        }
        // With no plug-ins, this reports the channel's code to the game at once.
        nextLoginPlugin(code);
    }

    private static void nextLoginPlugin(int code) {
        SdkBase plugin;
        synchronized (loginPlugins) {
            // The next plug-in is taken under the lock but called outside it. A plug-in that
            // answers at once, through loginPluginCallback, runs the next step as a nested call.
            plugin = loginPlugins.isEmpty() ? null : loginPlugins.remove(0);
        }
        if (plugin == null) {
            // The last code in the chain becomes the game's loginDone, under the channel SDK's
            // name, or "" when there is none.
            notifyGame("loginDone", inst == null ? "" : inst.getChannel(), code);
            if (code == 0 && inst != null) {
                // signed in: owned purchases that were never consumed are delivered again
                inst.queryInventory();
            }
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("methodId", "loginPlugin");
            request.put("loginDoneCode", code);
            UniSdkUtils.i(TAG, "loginPlugin " + plugin.getChannel() + " " + code);
            // The plug-in gets the current code and must answer with loginPluginCallback, or the
            // game never gets loginDone.
            plugin.extendFunc(request.toString());
        } catch (Throwable e) {
            UniSdkUtils.e(TAG, plugin.getChannel() + " loginPlugin: " + e);
            // A plug-in that throws is skipped, and the next one gets the same code.
            nextLoginPlugin(code);
        }
    }

    /** The channel SDK when none can be created, and the downloader's when it is missing: no login, no pay. */
    private static class PlainSdk extends SdkBase {
        private final String channel;

        PlainSdk(Context ctx, String channel) {
            super(ctx);
            this.channel = channel;
        }

        @Override
        public void init(OnFinishInitListener listener) {
            // Init always succeeds with code 0, so the game gets a finishInit even without a real
            // channel SDK.
            listener.finishInit(0);
        }

        @Override
        public String getChannel() {
            return channel;
        }

        @Override
        protected String getUniSDKVersion() {
            return BASE_VERSION;
        }

        @Override
        public void login() {
            UniSdkUtils.w(TAG, "no channel SDK: login fails");
            // As the channel SDK, this sends 10 to the plug-in chain. Without plug-ins, the game
            // gets loginDone with 10.
            loginDone(10);
        }
    }
}

/*
 * Holds one instance that owns the three modules by name and a list of callbacks, and init creates
 * the modules once. extendFunc looks a module up by name and returns its answer synchronously;
 * called before init, it finds no module and returns "". Modules push later results back through
 * extendFuncCall, which this class implements. It routes each result to every callback whose
 * module name and source match.
 */
package com.netease.ntunisdk.modules.api;

import android.content.Context;
import android.os.Bundle;

import com.netease.ntunisdk.modules.base.BaseModules;
import com.netease.ntunisdk.modules.base.call.IModulesCall;
import com.netease.ntunisdk.modules.base.utils.LogModule;
import com.netease.ntunisdk.modules.deviceinfo.DeviceInfoModule;
import com.netease.ntunisdk.modules.permission.PermissionModule;
import com.netease.ntunisdk.modules.personalinfolist.PersonalInfoListModule;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device-level modules (deviceInfo, permission, personalInfoListModule), called by name with a
 * JSON request; each answers with a string ("" when the module is not there or not initialised yet)
 * and sends later results to the callbacks added for it.
 */
public class ModulesManager implements IModulesCall {
    private static final String TAG = "UniSDK ModulesManager";
    private static final ModulesManager inst = new ModulesManager();

    /**
     * The concurrent map and copy-on-write list let extendFunc and callback delivery run on any
     * thread without the init lock. A delivery walks a snapshot, so a callback added meanwhile
     * waits for the next result.
     */
    private final Map<String, BaseModules> modules = new ConcurrentHashMap<String, BaseModules>();
    private final List<Listener> callbacks = new CopyOnWriteArrayList<Listener>();
    private Context context;

    /**
     * One registration: results of moduleName reach callback when their source equals source, or
     * always when anySource is set.
     */
    private static class Listener {
        final String source;
        final boolean anySource;
        final String moduleName;
        final ModulesCallback callback;

        Listener(String source, boolean anySource, String moduleName, ModulesCallback callback) {
            this.source = source;
            this.anySource = anySource;
            this.moduleName = moduleName;
            this.callback = callback;
        }
    }

    public static ModulesManager getInst() {
        return inst;
    }

    /** Creates the modules with ctx; later calls keep the first ones. */
    public synchronized void init(Context ctx) {
        // A null ctx leaves the manager uninitialised, so a later call can still set it up.
        if (context == null && ctx != null) {
            context = ctx;
            for (BaseModules module : new BaseModules[]{new DeviceInfoModule(ctx, this),
                    new PermissionModule(ctx, this), new PersonalInfoListModule(ctx, this)}) {
                // Modules are keyed by their own getModuleName, so extendFunc must be given that
                // exact name, e.g. "deviceInfo".
                modules.put(module.getModuleName(), module);
                LogModule.d(TAG, "module " + module.getModuleName() + " " + module.getVersion());
            }
        }
    }

    /** Creates the modules again with ctx (the callbacks stay). */
    public synchronized void reInit(Context ctx) {
        // The device module's network receiver is unregistered first; otherwise the old instance
        // would keep pushing network results beside the new one.
        for (BaseModules module : modules.values()) {
            if (module instanceof DeviceInfoModule) {
                ((DeviceInfoModule) module).stop();
            }
        }
        modules.clear();
        // Clearing context lets init run again instead of returning at once.
        context = null;
        init(ctx);
    }

    public void onCreate(Bundle savedInstanceState) {
        LogModule.d(TAG, "onCreate, modules: " + modules.keySet());
    }

    /** The activity's permission answer, for the permission module. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseModules module = modules.get(PermissionModule.NAME);
        if (module != null) {
            ((PermissionModule) module).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The caller's source and module name reach the module as its action and token arguments, and
     * the deviceInfo module reads only json. Any throwable from the module is logged and turned
     * into "", the same answer as for an unknown module.
     */
    public String extendFunc(String source, String moduleName, String json) {
        BaseModules module = modules.get(moduleName);
        if (module == null) {
            LogModule.e(TAG, "no module " + moduleName + " (init first)");
            return "";
        }
        try {
            return module.extendFunc(source, moduleName, json);
        } catch (Throwable e) {
            LogModule.e(TAG, moduleName + " extendFunc: " + e);
            return "";
        }
    }

    public void addModuleCallback(String source, String moduleName, ModulesCallback callback) {
        addModuleCallback(source, false, moduleName, callback);
    }

    /** anySource: the callback also gets the module's results for other sources and its own events. */
    public void addModuleCallback(String source, boolean anySource, String moduleName, ModulesCallback callback) {
        // Nothing removes a listener and duplicates are not merged, so adding the same callback
        // twice delivers each result twice.
        callbacks.add(new Listener(source, anySource, moduleName, callback));
    }

    @Override
    public void extendFuncCall(String source, String moduleName, String json) {
        for (Listener listener : callbacks) {
            // A listener added with source "" also matches a module's source-less events, not just
            // anySource listeners. One callback's throwable is logged and does not stop the
            // others.
            if (listener.moduleName.equals(moduleName) && (listener.anySource || listener.source.equals(source))) {
                try {
                    listener.callback.extendFuncCallback(moduleName, source, json);
                } catch (Throwable e) {
                    LogModule.e(TAG, moduleName + " callback: " + e);
                }
            }
        }
    }
}

/*
 * Gives each module its Context and the IModulesCall it reports through. Subclasses name
 * themselves, state a version, answer extendFunc, and call callback for anything that arrives
 * later. Without an IModulesCall, later results are dropped.
 */
package com.netease.ntunisdk.modules.base;

import android.content.Context;

import com.netease.ntunisdk.modules.base.call.IModulesCall;

/**
 * One module of ModulesManager: answers extendFunc calls with a string and may send later results
 * through callback.
 */
public abstract class BaseModules {
    public Context context;
    protected final IModulesCall modulesCall;

    public BaseModules(Context context, IModulesCall call) {
        this.context = context;
        this.modulesCall = call;
    }

    public abstract String getModuleName();

    public abstract String getVersion();

    public abstract String extendFunc(String action, String token, String json, Object... args);

    /** A later result of this module for the callbacks of source ("" reaches only the ones that take every source). */
    protected void callback(String source, String json) {
        if (modulesCall != null) {
            // The module's own name is added here, which is how ModulesManager picks the listeners
            // for it.
            modulesCall.extendFuncCall(source, getModuleName(), json);
        }
    }
}

/*
 * Implemented by each caller of addModuleCallback; ModulesManager calls it once for every matching
 * result.
 */
package com.netease.ntunisdk.modules.api;

/**
 * Gets a module's later results: the module's name, the source that added the callback, and the data.
 */
public interface ModulesCallback {
    void extendFuncCallback(String moduleName, String source, String data);
}

/*
 * ModulesManager implements this and passes itself to each module it creates.
 */
package com.netease.ntunisdk.modules.base.call;

/**
 * How a module hands an asynchronous result to ModulesManager, which passes it to the callbacks
 * added for that module.
 */
public interface IModulesCall {
    void extendFuncCall(String source, String moduleName, String json);
}

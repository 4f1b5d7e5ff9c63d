/*
 * Reply message texts; injectParamError appends the failing detail directly after respParamError
 * with no separator.
 */
package com.netease.ntunisdk.honorperformance.constant;

public interface ExtendFuncCallbackMsg {
    String respSuccess = "success";
    String respNoMethodId = "方法不存在";
    String respParamError = "参数错误，请检查：";
    String errorFuncUnavailable = "honor performance unavailable";
}

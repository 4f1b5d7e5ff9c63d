/*
 * Integer status codes for callback replies; ExtendFuncCallbackUtil writes the resp ones under
 * respCode.
 */
package com.netease.ntunisdk.honorperformance.constant;

public interface ExtendFuncCallbackCode {

    int respSuccess = 0;
    int respNoMethodId = 1;
    int respParamError = 2;
    int respInitError = 3;
    int respNoPermission = 4;
    int respException = 999;
    int errorFuncUnavailable = 1;

}

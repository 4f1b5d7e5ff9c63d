/*
 * Shared JSON reply keys and error codes; MiPerf answers with respCode 0 on success and these
 * values otherwise.
 */
package com.netease.ntunisdk.xmperlib;

public interface UniFiledConst {
    String func = "func";
    String success = "success";

    String respCode = "respCode";
    String respMsg = "respMsg";
    String result = "result";

    int exception = 999;
    int methodIdNotExist = 1;
    int paramError = 2;
    int invalidUnregisterOrDisable = 3;
    int invalidRegisterOrBind = 4;
    int boosterDisable = 5;
}

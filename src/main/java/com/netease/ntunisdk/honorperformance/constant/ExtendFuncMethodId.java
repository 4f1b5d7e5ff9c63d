/*
 * Names of the extend functions, one string constant each. Every constant's text equals its field
 * name exactly, so code that compares against these strings needs the same case-sensitive
 * spelling.
 */
package com.netease.ntunisdk.honorperformance.constant;

public interface ExtendFuncMethodId {

    String onPhoneInfoUpdated = "onPhoneInfoUpdated";
    String updateGameStatus = "updateGameStatus";
    String unregisterGame = "unregisterGame";
    String isPerformanceValid = "isPerformanceValid";
    String setSceneHint = "setSceneHint";
    String setRemindTime = "setRemindTime";
    String updateGameSetting = "updateGameSetting";

    String setTPHotCtrlArea = "setTPHotCtrlArea";
    String clearTPHotCtrlArea = "clearTPHotCtrlArea";
}

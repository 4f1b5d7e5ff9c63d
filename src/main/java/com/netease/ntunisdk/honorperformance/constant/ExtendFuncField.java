/*
 * JSON key names shared by the callback code. ExtendFuncCallbackUtil uses them to write two
 * independent status pairs into a reply: respCode with respMsg, and errorCode with errorMsg, so a
 * reply can carry either pair or both.
 */
package com.netease.ntunisdk.honorperformance.constant;

public interface ExtendFuncField {
    String methodId = "methodId";

    String result = "result";
    String scene = "scene";
    String type = "type";
    String launch = "launch";
    String reBirth = "reBirth";
    String status = "status";
    String resolution = "resolution";
    String fps = "fps";
    String picQuality = "picQuality";
    String antiAliasing = "antiAliasing";
    String shadow = "shadow";
    String playerCount = "playerCount";
    String latency = "latency";
    String channel = "channel";
    String info = "info";
    String majorVersion = "majorVersion";
    String minVersion = "minVersion";

    /**
     * Keys for a single TPHotCtrlArea entry, kept in a nested interface and referenced as
     * ExtendFuncField.TPHotCtrlArea.id and so on.
     */
    interface TPHotCtrlArea {
        String x = "x";
        String y = "y";
        String r = "r";
        String id = "id";
        String level = "level";
    }

    String tag = "tag";

    String respCode = "respCode";
    String respMsg = "respMsg";

    String errorCode = "errorCode";
    String errorMsg = "errorMsg";
}

package com.netease.ntunisdk.core.model;

/**
 * 定义提示类型
 */
public enum AlertType {
    /**
     * convert maps integers by ordinal, so reordering or inserting constants changes decoded
     * types.
     */
    NO_ALERTER, // 不显示提示
    TOAST,  // Toast 提示
    DIALOG,  // 弹窗
    SCROLL_DIALOG,  // 可滚动内容的弹窗
    SPANNABLE_DIALOG;   // 支持富文本的弹窗

    // 序号越界时使用 DIALOG
    public static AlertType convert(int _alertType) {
        AlertType to;
        try{
            to = AlertType.values()[_alertType];
        }catch (Exception e){
            to = DIALOG;
        }
        return to;
    }
}

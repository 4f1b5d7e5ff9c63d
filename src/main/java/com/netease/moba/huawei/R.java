package com.netease.moba.huawei;

public final class R {

    private R() {
    }

    public static final class id {
        public static int ntunisdk_scanner_alert_message = 0x7f070d00;
        public static int ntunisdk_scanner_alert_sep = 0x7f070d01;
        public static int ntunisdk_scanner_alert_btn_positive = 0x7f070d02;
        public static int ntunisdk_scanner_alert_btn_negative = 0x7f070d03;
    }

    public static final class layout {
        public static int ntunisdk_scanner_dialog = 0x7f090d00;
    }
}

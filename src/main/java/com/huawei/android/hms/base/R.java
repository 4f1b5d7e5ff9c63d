package com.huawei.android.hms.base;

public final class R {

    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int enable_service_text = 2131165371;
    }

    public static final class style {
        private style() {
        }

        public static final int Base_Translucent = 2131492903;
    }

    public static final class color {
        private color() {
        }

        public static final int emui_color_gray_7 = 2130968623;

        public static final int emui_color_gray_1 = 2130968621;

        public static final int emui_color_gray_10 = 2130968622;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_endisable_service = 2131296292;
    }

    public static final class string {

        private string() {
        }

        public static final int hms_bindfaildlg_title = 2131427422;

        public static final int hms_bindfaildlg_message = 2131427421;

        public static final int hms_confirm = 2131427428;

        public static final int hms_is_spoof = 2131427446;

        public static final int hms_apk_not_installed_hints = 2131427420;

        public static final int hms_spoof_hints = 2131427448;
    }
}

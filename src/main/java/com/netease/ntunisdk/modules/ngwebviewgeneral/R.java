package com.netease.ntunisdk.modules.ngwebviewgeneral;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}

        public static final int uni_wv_f_confirm_dialog_height = 0x7f051300;
        public static final int uni_wv_f_confirm_dialog_width = 0x7f051301;
    }

    public static final class id {
        private id() {}

        public static final int confirm1_tv = 0x7f071300;
        public static final int confirm2_tv = 0x7f071301;
        public static final int cancel_tv = 0x7f071302;
        public static final int sure_tv = 0x7f071303;
        public static final int uni_wv_container = 0x7f071304;
        public static final int uni_wv_navigation_bar = 0x7f071305;
        public static final int uni_wv_back = 0x7f071306;
        public static final int uni_wv_close = 0x7f071307;
        public static final int uni_wv_webview = 0x7f071308;
    }

    public static final class layout {
        private layout() {}

        public static final int unisdk_webview_confirm_dialog = 0x7f091300;
        public static final int unisdk_webview_activity = 0x7f091301;
    }

    public static final class string {
        private string() {}

        public static final int uni_wv_save_image_tittle = 0x7f0b1300;
        public static final int uni_wv_save_image_cancel = 0x7f0b1301;
        public static final int uni_wv_save_image_sure = 0x7f0b1302;
    }

    public static final class style {
        private style() {}

        public static final int uni_wv_dialog = 0x7f0c1300;
    }
}

package com.netease.sdk.notificationkit;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int unisdk_nofitication_btn_grey = 0x7f060b00;
        public static final int unisdk_notification_btn_green_normal = 0x7f060b01;
        public static final int unisdk_notification_btn_red_normal = 0x7f060b02;
        public static final int unisdk_notification_btn_pause_selector = 0x7f060b03;
    }

    public static final class id {
        private id() {}

        public static final int uni_notification_title = 0x7f070b00;
        public static final int uni_notification_content = 0x7f070b01;
        public static final int uni_notification_progressbar = 0x7f070b02;
        public static final int uni_notification_icon_container = 0x7f070b03;
        public static final int uni_notification_icon = 0x7f070b04;
        public static final int uni_notification_app_name = 0x7f070b05;
        public static final int uni_notification_continue = 0x7f070b06;
        public static final int uni_notification_pause = 0x7f070b07;
    }

    public static final class layout {
        private layout() {}

        public static final int layout_notification = 0x7f090b00;
    }

    public static final class string {
        private string() {}

        public static final int netease_notificationkit_sdk__first_text = 0x7f0b0b00;
        public static final int netease_notificationkit_sdk__refuse_tip = 0x7f0b0b01;
        public static final int netease_notificationkit_sdk__goto_settings_reason = 0x7f0b0b02;
        public static final int netease_notificationkit_sdk__action_pause_download = 0x7f0b0b03;
        public static final int netease_notificationkit_sdk__action_paused_download = 0x7f0b0b04;
    }
}

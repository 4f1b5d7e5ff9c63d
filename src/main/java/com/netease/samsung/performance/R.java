package com.netease.samsung.performance;

public final class R {
    public static final class attr {
    }
    
    public static final class bool {
        public static final int unisdk_common_isTablet = 2130903042;
    }
    
    public static final class color {
        public static final int unisdk_protocol_color_dark_green = 2130968898;
        public static final int unisdk_protocol_color_dark_red = 2130968899;
        public static final int unisdk_protocol_color_light_green = 2130968900;
        public static final int unisdk_protocol_color_light_red = 2130968901;
        public static final int unisdk_protocol_color_white = 2130968902;
    }
    
    public static final class dimen {
        public static final int unisdk_protocol_view_bottom_height = 2131034749;
        public static final int unisdk_protocol_view_btn_width = 2131034744;
        public static final int unisdk_protocol_view_top_height = 2131034748;
    }
    
    public static final class drawable {
        public static final int unisdk_protocol_green_btn_selector = 2131100047;
        public static final int unisdk_protocol_left = 2131100068;
        public static final int unisdk_protocol_left_white = 2131100069;
        public static final int unisdk_protocol_line = 2131100081;
        public static final int unisdk_protocol_logo = 2131100070;
        public static final int unisdk_protocol_logo_long = 2131100072;
        public static final int unisdk_protocol_red_btn_selector = 2131100050;
        public static final int unisdk_protocol_right = 2131100079;
        public static final int unisdk_protocol_right_white = 2131100080;
        public static final int unisdk_webview_close = 2131099695;
    }
    
    public static final class id {
        public static final int progressBar1 = 2131165243;
        public static final int protocol_agree_tv = 2131165951;
        public static final int protocol_center_layout = 2131165952;
        public static final int unisdk_protocol_accept_btn = 2131165990;
        public static final int unisdk_protocol_accept_ll = 2131165989;
        public static final int unisdk_protocol_botttom_layout = 2131165984;
        public static final int unisdk_protocol_confirm_btn = 2131165986;
        public static final int unisdk_protocol_confirm_ll = 2131165985;
        public static final int unisdk_protocol_left_btn = 2131165991;
        public static final int unisdk_protocol_logo_iv = 2131165981;
        public static final int unisdk_protocol_page_tv = 2131165983;
        public static final int unisdk_protocol_reject_btn = 2131165988;
        public static final int unisdk_protocol_reject_ll = 2131165987;
        public static final int unisdk_protocol_right_btn = 2131165992;
        public static final int unisdk_protocol_title_tv = 2131165982;
        public static final int unisdk_protocol_top_layout = 2131165980;
        public static final int unisdk_protocol_tv = 2131165993;
    }
    
    public static final class layout {
        public static final int unisdk_protocol_view = 2131296490;
        public static final int unisdk_webview_progressdialog = 2131296287;
    }
    
    public static final class string {
        public static final int unisdk_protocol_accept = 2131427854;
        public static final int unisdk_protocol_confirm = 2131427857;
        public static final int unisdk_protocol_reject = 2131427859;
        public static final int unisdk_protocol_title = 2131427864;
    }
    
    public static final class style {
        public static final int unisdk_protocol_dialog = 2131493691;
        public static final int unisdk_webview_dialog = 2131492902;
    }
}

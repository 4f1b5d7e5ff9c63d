package com.netease.mpay.ps.codescanner;

public final class R {
    public static final class array {
        public static final int unisdk_country_codes = 2130771968;
    }
    public static final class bool {
        public static final int unisdk__config_landscape = 2130903041;
        public static final int unisdk_common_isTablet = 2130903042;
    }
    public static final class color {
        public static final int netease_mpay_ps_codescanner__alert_background_color = 2130968848;
        public static final int netease_mpay_ps_codescanner__alert_button_font_color = 2130968849;
        public static final int netease_mpay_ps_codescanner__alert_divider_color = 2130968850;
        public static final int netease_mpay_ps_codescanner__alert_message_color = 2130968851;
        public static final int netease_mpay_ps_codescanner__background_color_black_transparent_09 = 2130968852;
        public static final int netease_mpay_ps_codescanner__button_white_background_pressed_color = 2130968853;
        public static final int netease_mpay_ps_codescanner__color_black_transparent_09 = 2130968854;
        public static final int netease_mpay_ps_codescanner__color_gray_66 = 2130968855;
        public static final int netease_mpay_ps_codescanner__color_green = 2130968856;
        public static final int netease_mpay_ps_codescanner__color_white = 2130968857;
        public static final int netease_mpay_ps_codescanner__font_color_gray = 2130968858;
        public static final int unisdk__anti_addiction_font_13 = 2130968587;
        public static final int unisdk__anti_addiction_font_15 = 2130968588;
        public static final int unisdk__font_h15 = 2130968589;
        public static final int unisdk__font_h15_pressed = 2130968590;
        public static final int unisdk__font_h16 = 2130968591;
        public static final int unisdk__transparent = 2130968592;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2130968593;
    }
    public static final class dimen {
        public static final int netease_mpay_ps_codescanner__alert_dialog_button_height = 2131034683;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_button_margin_top = 2131034684;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_corner = 2131034685;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_message_margin_top = 2131034686;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_message_text = 2131034687;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_paddding_left = 2131034688;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_paddding_right = 2131034689;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_paddding_top = 2131034690;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_title_text = 2131034691;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_width = 2131034692;
        public static final int netease_mpay_ps_codescanner__login_panel_padding_horizontal = 2131034693;
        public static final int netease_mpay_ps_codescanner__login_panel_padding_vertical = 2131034694;
        public static final int netease_mpay_ps_codescanner__login_scancode_err_dialog_width = 2131034695;
        public static final int netease_mpay_ps_codescanner__login_text_normal = 2131034696;
        public static final int unisdk__anti_addiction_dialog_width = 2131034139;
        public static final int unisdk__anti_addiction_font_13 = 2131034140;
        public static final int unisdk__anti_addiction_font_15 = 2131034141;
        public static final int unisdk__btn_02_height = 2131034142;
        public static final int unisdk__btn_02_width = 2131034143;
        public static final int unisdk__dialog_content_max_height = 2131034144;
        public static final int unisdk__font_h15 = 2131034145;
        public static final int unisdk__font_h16 = 2131034146;
        public static final int unisdk__shadow_btn_02_landscape_height = 2131034147;
        public static final int unisdk__space_10 = 2131034148;
        public static final int unisdk__space_15 = 2131034149;
        public static final int unisdk__space_20 = 2131034150;
        public static final int unisdk__space_5 = 2131034151;
        public static final int unisdk__space_53 = 2131034152;
        public static final int unisdk__space_6 = 2131034153;
        public static final int unisdk__space_9 = 2131034154;
        public static final int unisdk__window_inner_02_height = 2131034155;
        public static final int unisdk__window_inner_02_width = 2131034156;
    }
    public static final class drawable {
        public static final int netease_mpay_ps_codescanner__alert_dialog_background = 2131099959;
        public static final int netease_mpay_ps_codescanner__alert_dialog_left_button = 2131099960;
        public static final int netease_mpay_ps_codescanner__alert_dialog_left_button_state_pressed = 2131099961;
        public static final int netease_mpay_ps_codescanner__alert_dialog_right_button = 2131099962;
        public static final int netease_mpay_ps_codescanner__alert_dialog_right_button_state_pressed = 2131099963;
        public static final int netease_mpay_ps_codescanner__alert_dialog_single_button = 2131099964;
        public static final int netease_mpay_ps_codescanner__alert_dialog_single_button_state_pressed = 2131099965;
        public static final int unisdk_alert_dialog__img_bg = 2131099688;
        public static final int unisdk_alert_dialog__negative_btn = 2131099689;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2131099690;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2131099691;
        public static final int unisdk_alert_dialog__positive_btn = 2131099692;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2131099693;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2131099694;
        public static final int unisdk_webview_close = 2131099695;
    }
    public static final class id {
        public static final int netease_mpay_ps_codescanner__alert_message = 2131165807;
        public static final int netease_mpay_ps_codescanner__alert_negative = 2131165808;
        public static final int netease_mpay_ps_codescanner__alert_positive = 2131165809;
        public static final int netease_mpay_ps_codescanner__alert_title = 2131165810;
        public static final int netease_mpay_ps_codescanner__button_dividing_line = 2131165811;
        public static final int netease_mpay_ps_codescanner__loading = 2131165812;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog = 2131165813;
        public static final int netease_mpay_ps_codescanner__login_text = 2131165814;
        public static final int progressBar1 = 2131165243;
        public static final int unisdk__alert_btn_divider = 2131165291;
        public static final int unisdk__alert_dialog_footer = 2131165292;
        public static final int unisdk__alert_dialog_selector = 2131165293;
        public static final int unisdk__alert_message = 2131165294;
        public static final int unisdk__alert_negative = 2131165295;
        public static final int unisdk__alert_positive = 2131165296;
        public static final int unisdk__alert_title = 2131165297;
    }
    public static final class layout {
        public static final int netease_mpay_ps_codescanner__auth = 2131296449;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog = 2131296450;
        public static final int netease_mpay_ps_codescanner__login_progress_dialog = 2131296451;
        public static final int unisdk_alert_dialog_view = 2131296285;
        public static final int unisdk_login_loading_progressdialog = 2131296286;
        public static final int unisdk_webview_progressdialog = 2131296287;
    }
    public static final class string {
        public static final int export_ef_alert_cancel = 2131427337;
        public static final int export_ef_alert_confirm = 2131427338;
        public static final int export_ef_alert_message = 2131427339;
        public static final int export_ef_alert_title = 2131427340;
        public static final int netease_mpay_ps_codescanner__attention = 2131427663;
        public static final int netease_mpay_ps_codescanner__cancel = 2131427664;
        public static final int netease_mpay_ps_codescanner__confirmed = 2131427665;
        public static final int netease_mpay_ps_codescanner__in_login_progress = 2131427666;
        public static final int netease_mpay_ps_codescanner__in_progress = 2131427667;
        public static final int netease_mpay_ps_codescanner__login_block = 2131427668;
        public static final int netease_mpay_ps_codescanner__login_cannot_support_cold_start = 2131427669;
        public static final int netease_mpay_ps_codescanner__login_confirms = 2131427670;
        public static final int netease_mpay_ps_codescanner__login_qrcode_confirm = 2131427671;
        public static final int netease_mpay_ps_codescanner__login_qrcode_scan_nopay = 2131427672;
        public static final int netease_mpay_ps_codescanner__login_qrcode_scan_retry = 2131427673;
        public static final int netease_mpay_ps_codescanner__login_retry = 2131427674;
        public static final int netease_mpay_ps_codescanner__network_err_client_protocol = 2131427675;
        public static final int netease_mpay_ps_codescanner__network_err_cmwap_bad_network = 2131427676;
        public static final int netease_mpay_ps_codescanner__network_err_data_parsing = 2131427677;
        public static final int netease_mpay_ps_codescanner__network_err_fetchurl_others = 2131427678;
        public static final int netease_mpay_ps_codescanner__network_err_illegal_param = 2131427679;
        public static final int netease_mpay_ps_codescanner__network_err_invalid_url_address = 2131427680;
        public static final int netease_mpay_ps_codescanner__network_err_no_perr_certificate = 2131427681;
        public static final int netease_mpay_ps_codescanner__network_err_no_perr_certificate_date_error = 2131427682;
        public static final int netease_mpay_ps_codescanner__network_err_param_encoding = 2131427683;
        public static final int netease_mpay_ps_codescanner__network_err_request_method = 2131427684;
        public static final int netease_mpay_ps_codescanner__network_err_server_read = 2131427685;
        public static final int netease_mpay_ps_codescanner__network_err_server_status = 2131427686;
        public static final int netease_mpay_ps_codescanner__retry = 2131427687;
        public static final int netease_mpay_ps_codescanner__scan_err_payment_uid = 2131427688;
        public static final int netease_mpay_ps_codescanner__scan_err_qrcode = 2131427689;
        public static final int unisdk_alert_dialog_info = 2131427403;
        public static final int unisdk_alert_dialog_positive = 2131427404;
        public static final int unisdk_alert_dialog_tips = 2131427405;
    }
    public static final class style {
        public static final int NeteaseMpayCodeScanner_AlertDialog = 2131493678;
        public static final int NeteaseMpayCodeScanner_Login_ProgressDialog = 2131493679;
        public static final int UniAlertDialog = 2131492884;
        public static final int UniAlertDialog_AlertDialog = 2131492897;
        public static final int UniAlertDialog_AntiAddiction = 2131492885;
        public static final int UniAlertDialog_AntiAddiction_FontTheme = 2131492886;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H13 = 2131492887;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H15 = 2131492888;
        public static final int UniAlertDialog_FontTheme = 2131492889;
        public static final int UniAlertDialog_FontTheme_H15 = 2131492890;
        public static final int UniAlertDialog_FontTheme_H16 = 2131492891;
        public static final int UniAlertDialog_Shadow = 2131492892;
        public static final int UniAlertDialog_Shadow_02 = 2131492893;
        public static final int UniAlertDialog_Window = 2131492894;
        public static final int UniAlertDialog_Window_02 = 2131492895;
        public static final int UniAlertDialog_Window_02_Dialog = 2131492896;
        public static final int unisdk_webview_dialog = 2131492902;
    }
}

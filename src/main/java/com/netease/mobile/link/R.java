package com.netease.mobile.link;

public final class R {
    public static final class id {
        public static final int btn_mobile_link__cancel = 0x7f070500;
        public static final int btn_mobile_link__confirm = 0x7f070501;
        public static final int btn_mobile_link__link_phone = 0x7f070502;
        public static final int btn_mobile_link__others = 0x7f070503;
        public static final int fl_mobile_link__content = 0x7f070504;
        public static final int fl_mobile_link__fragment_content = 0x7f070505;
        public static final int iv_mobile_link__back = 0x7f070506;
        public static final int iv_mobile_link__close = 0x7f070507;
        public static final int ll_mobile_link__checkbox_area = 0x7f070508;
        public static final int ll_mobile_link__phone_box = 0x7f070509;
        public static final int ll_mobile_link__related_login = 0x7f07050a;
        public static final int ll_mobile_link__sms_box = 0x7f07050b;
        public static final int mobile_link__action_home = 0x7f07050c;
        public static final int mobile_link__alert_message = 0x7f07050d;
        public static final int mobile_link__btn_divider = 0x7f07050e;
        public static final int mobile_link__cancel = 0x7f07050f;
        public static final int mobile_link__checkbox = 0x7f070510;
        public static final int mobile_link__confirm = 0x7f070511;
        public static final int mobile_link__content = 0x7f070512;
        public static final int mobile_link__delete = 0x7f070513;
        public static final int mobile_link__input_button = 0x7f070514;
        public static final int mobile_link__input_delete = 0x7f070515;
        public static final int mobile_link__input_editor = 0x7f070516;
        public static final int mobile_link__input_window = 0x7f070517;
        public static final int mobile_link__loading_text = 0x7f070518;
        public static final int mobile_link__mobile_area_zone = 0x7f070519;
        public static final int mobile_link__mobile_area_zone_selector = 0x7f07051a;
        public static final int mobile_link__mobile_international_area_zone = 0x7f07051b;
        public static final int mobile_link__mobile_zone_list = 0x7f07051c;
        public static final int mobile_link__phone = 0x7f07051d;
        public static final int mobile_link__phone_zone_country = 0x7f07051e;
        public static final int mobile_link__phone_zone_number = 0x7f07051f;
        public static final int mobile_link__protocol = 0x7f070520;
        public static final int mobile_link__send_sms = 0x7f070521;
        public static final int mobile_link__show_area_zone_view = 0x7f070522;
        public static final int mobile_link__sms = 0x7f070523;
        public static final int mobile_link__title = 0x7f070524;
        public static final int mobile_link__toast_text = 0x7f070525;
        public static final int mobile_link__web = 0x7f070526;
        public static final int mobile_link__zone_view_placeholder = 0x7f070527;
        public static final int netease_mpay_oversea__toast_root = 0x7f070528;
        public static final int tb_mobile_link__related_login_switch = 0x7f070529;
        public static final int tv_mobile_link__current_phone = 0x7f07052a;
        public static final int tv_mobile_link__hint = 0x7f07052b;
        public static final int tv_mobile_link__history_phone = 0x7f07052c;
        public static final int tv_mobile_link__phone_tip = 0x7f07052d;
        public static final int tv_mobile_link__skip = 0x7f07052e;
        public static final int tv_mobile_link__title = 0x7f07052f;
    }
    public static final class layout {
        public static final int mobile_link__activity = 0x7f090500;
        public static final int mobile_link__fragment_layout = 0x7f090501;
        public static final int mobile_link__web_page = 0x7f090502;
        public static final int mobile_link__phone_box = 0x7f090503;
        public static final int mobile_link__sms_box = 0x7f090504;
        public static final int mobile_link__input_phone_sms_related_login = 0x7f090505;
        public static final int mobile_link__input_phone_sms = 0x7f090506;
        public static final int mobile_link__yd_phone = 0x7f090507;
        public static final int mobile_link__yd_phone_related_login = 0x7f090508;
        public static final int mobile_link__input_sms_update_all = 0x7f090509;
        public static final int mobile_link__input_current_phone = 0x7f09050a;
        public static final int mobile_link__input_old_phone = 0x7f09050b;
        public static final int mobile_link__bind_mobile = 0x7f09050c;
        public static final int mobile_link__phone_verify = 0x7f09050d;
        public static final int mobile_link__current_phone = 0x7f09050e;
        public static final int mobile_link__current_phone_update = 0x7f09050f;
        public static final int mobile_link__current_phone_update_related_login = 0x7f090510;
        public static final int mobile_link__account_status = 0x7f090511;
        public static final int mobile_link__guide = 0x7f090512;
        public static final int mobile_link__alerter = 0x7f090513;
        public static final int mobile_link__toast = 0x7f090514;
        public static final int mobile_link__float_editor = 0x7f090515;
        public static final int mobile_link__popup_country_zone_list = 0x7f090516;
        public static final int mobile_link__popup_country_zone_list_item = 0x7f090517;
        public static final int mobile_link__loading = 0x7f090518;
    }
    public static final class string {
        public static final int mobile_link__cancel = 0x7f0b0500;
        public static final int mobile_link__confirm = 0x7f0b0501;
        public static final int mobile_link__current_linked_is = 0x7f0b0502;
        public static final int mobile_link__current_linked_phone_is = 0x7f0b0503;
        public static final int mobile_link__error_phone_null = 0x7f0b0504;
        public static final int mobile_link__error_protocol_unchecked = 0x7f0b0505;
        public static final int mobile_link__error_server = 0x7f0b0506;
        public static final int mobile_link__error_sms_null = 0x7f0b0507;
        public static final int mobile_link__input_current_phone_hint = 0x7f0b0508;
        public static final int mobile_link__input_old_phone_hint = 0x7f0b0509;
        public static final int mobile_link__input_phone_hint = 0x7f0b050a;
        public static final int mobile_link__input_sms_hint = 0x7f0b050b;
        public static final int mobile_link__link_other_phone = 0x7f0b050c;
        public static final int mobile_link__local_phone_is = 0x7f0b050d;
        public static final int mobile_link__read_and_agree = 0x7f0b050e;
        public static final int mobile_link__related_login_guide_mobile_hint2 = 0x7f0b050f;
        public static final int mobile_link__role_upgrade_confirm_tip = 0x7f0b0510;
        public static final int mobile_link__role_upgrade_link_new_hint = 0x7f0b0511;
        public static final int mobile_link__sms_verify = 0x7f0b0512;
        public static final int mobile_link__unified_update_phone_sms_tip = 0x7f0b0513;
        public static final int mobile_link__verify_history_phone_tip = 0x7f0b0514;
        public static final int mobile_link__status_linked = 0x7f0b0515;
        public static final int mobile_link__resend_sms = 0x7f0b0516;
    }
    public static final class dimen {
        public static final int mobile_link__border_1_5 = 0x7f050500;
        public static final int mobile_link__country_zone_list_item_width = 0x7f050501;
        public static final int mobile_link__popup_country_zone_list_item_height = 0x7f050502;
        public static final int mobile_link__space_0 = 0x7f050503;
        public static final int mobile_link__space_40 = 0x7f050504;
    }
    public static final class color {
        public static final int mobile_link__font_h4 = 0x7f040500;
        public static final int mobile_link__panel = 0x7f040501;
        public static final int mobile_link__toast = 0x7f040502;
        public static final int mobile_link__skip = 0x7f040503;
    }
    public static final class bool {
        public static final int mobile_link__config_landscape = 0x7f030500;
    }
    public static final class style {
        public static final int MobileLink_AlerterDialog = 0x7f0c0500;
        public static final int MobileLink_FloatEditor = 0x7f0c0501;
        public static final int MobileLink_Activity = 0x7f0c0502;
    }
}

package com.netease.gl.glidentify;

/**
 * Resource ids of the identity screens, pinned in res/values/public_identity.xml (ids shared with
 * com.netease.ntunisdk.R and com.netease.g78.R keep those classes' numbers).
 */
public final class R {
    private R() {
    }

    public static final class anim {
        public static final int rotate_upload_process = 0x7f0f002c;

        private anim() {
        }
    }

    public static final class color {
        public static final int gl_identify_666666 = 0x7f040e00;
        public static final int gl_identify_colorPrimaryDark = 0x7f040e01;
        public static final int gl_identify_textColorEmphasize = 0x7f040e02;
        public static final int gl_identify_textColorPrimary = 0x7f040e03;
        public static final int gl_identify_translucence_black = 0x7f040e04;
        public static final int gl_identify_transparent = 0x7f040e05;
        public static final int short_video_face_detect_text_color = 0x7f040e06;
        public static final int white = 0x7f040e07;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_back_deep = 0x7f060e00;
        public static final int ic_back_white = 0x7f060e01;
        public static final int sh_gl_identify_common_btn = 0x7f060e02;
        public static final int sh_gl_identify_white_btn = 0x7f060e03;

        private drawable() {
        }
    }

    public static final class id {
        public static final int camera = 0x7f070e00;
        public static final int divider = 0x7f070e01;
        public static final int et_id = 0x7f070e02;
        public static final int et_name = 0x7f070e03;
        public static final int et_phone = 0x7f070e04;
        public static final int et_sms_code = 0x7f070e05;
        public static final int fl_coverage = 0x7f070e06;
        public static final int ipv_person = 0x7f070e07;
        public static final int iv_back = 0x7f070e08;
        public static final int iv_close = 0x7f07002b;
        public static final int iv_id_clear = 0x7f070e09;
        public static final int iv_loading = 0x7f070e0a;
        public static final int iv_name_clear = 0x7f070e0b;
        public static final int iv_phone_clear = 0x7f070e0c;
        public static final int iv_preview = 0x7f070e0d;
        public static final int iv_sms_code_clear = 0x7f070e0e;
        public static final int iv_status = 0x7f070e0f;
        public static final int layout_action = 0x7f070e10;
        public static final int layout_left = 0x7f070e11;
        public static final int layout_main = 0x7f070e12;
        public static final int layout_right = 0x7f070e13;
        public static final int ll_content = 0x7f070e14;
        public static final int ll_error = 0x7f070e15;
        public static final int pb_loading = 0x7f070e16;
        public static final int status_bar_view = 0x7f070e17;
        public static final int tvToastContent = 0x7f070e18;
        public static final int tv_cancel = 0x7f070e19;
        public static final int tv_code = 0x7f070e1a;
        public static final int tv_confirm = 0x7f070e1b;
        public static final int tv_content = 0x7f070e1c;
        public static final int tv_desc_light = 0x7f070e1d;
        public static final int tv_error = 0x7f070e1e;
        public static final int tv_first = 0x7f070e1f;
        public static final int tv_give_up = 0x7f070e20;
        public static final int tv_hint_light = 0x7f070e21;
        public static final int tv_id = 0x7f070e22;
        public static final int tv_id_not_match = 0x7f070e23;
        public static final int tv_left = 0x7f070e24;
        public static final int tv_message = 0x7f070e25;
        public static final int tv_name = 0x7f070e26;
        public static final int tv_next = 0x7f070e27;
        public static final int tv_remain_count_tip = 0x7f070e28;
        public static final int tv_right = 0x7f070e29;
        public static final int tv_second = 0x7f070e2a;
        public static final int tv_tips = 0x7f070e2b;
        public static final int tv_title = 0x7f070e2c;
        public static final int v_divider = 0x7f070e2d;
        public static final int v_init_cover = 0x7f070e2e;
        public static final int v_measure_screenHeight = 0x7f070e2f;
        public static final int view_bg = 0x7f070e30;
        public static final int view_coverage_clear = 0x7f070e31;
        public static final int view_coverage_mask = 0x7f070e32;
        public static final int web = 0x7f070e33;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_gl_identify_face = 0x7f090e00;
        public static final int activity_gl_identify_fill_user_profile = 0x7f090e01;
        public static final int activity_gl_identify_loop_upload = 0x7f090e02;
        public static final int activity_gl_identify_parent_sms_verify = 0x7f090e03;
        public static final int activity_gl_identify_sdk_entry = 0x7f090e04;
        public static final int activity_gl_identify_verify_account_retry = 0x7f090e05;
        public static final int activity_gl_identify_verify_account_success = 0x7f090e06;
        public static final int activity_gl_identify_web = 0x7f090e07;
        public static final int gl_identify_dialog_common = 0x7f090e08;
        public static final int gl_identify_dialog_guide = 0x7f090e09;
        public static final int gl_identify_dialog_loading = 0x7f090e0a;
        public static final int toast_gl_identify_global_layout = 0x7f090e0b;

        private layout() {
        }
    }

    public static final class string {
        public static final int confirm = 0x7f0b0e00;
        public static final int go_back_input_id = 0x7f0b0e01;
        public static final int go_to_customer_service = 0x7f0b0e02;
        public static final int go_to_verify_appeal = 0x7f0b0e03;
        public static final int init_fail = 0x7f0b0e04;
        public static final int net_error = 0x7f0b0e05;
        public static final int remain_count_tip = 0x7f0b0e06;
        public static final int request_failed = 0x7f0b0e07;
        public static final int server_busy = 0x7f0b0e08;
        public static final int serviceshortvideo_face_detect_activity_failed_to_open_camera = 0x7f0b0e09;
        public static final int serviceshortvideo_face_detect_activity_failed_to_start_preview = 0x7f0b0e0a;
        public static final int serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light = 0x7f0b0e0b;
        public static final int serviceshortvideo_face_detect_activity_please_close = 0x7f0b0e0c;
        public static final int serviceshortvideo_face_detect_activity_tips_1 = 0x7f0b0e0d;
        public static final int serviceshortvideo_face_detect_activity_tips_10 = 0x7f0b0e0e;
        public static final int serviceshortvideo_face_detect_activity_tips_10_mouse = 0x7f0b0e0f;
        public static final int serviceshortvideo_face_detect_activity_tips_2 = 0x7f0b0e10;
        public static final int serviceshortvideo_face_detect_activity_tips_3 = 0x7f0b0e11;
        public static final int serviceshortvideo_face_detect_activity_tips_30 = 0x7f0b0e12;
        public static final int serviceshortvideo_face_detect_activity_tips_4 = 0x7f0b0e13;
        public static final int serviceshortvideo_face_detect_activity_tips_5 = 0x7f0b0e14;
        public static final int serviceshortvideo_face_detect_activity_tips_6 = 0x7f0b0e15;
        public static final int serviceshortvideo_face_detect_activity_tips_60 = 0x7f0b0e16;
        public static final int serviceshortvideo_face_detect_activity_tips_70 = 0x7f0b0e17;
        public static final int serviceshortvideo_face_detect_activity_tips_80 = 0x7f0b0e18;
        public static final int serviceshortvideo_face_detect_light_soon = 0x7f0b0e19;
        public static final int serviceshortvideo_loop_upload_activity_continue_uploading = 0x7f0b0e1a;
        public static final int serviceshortvideo_loop_upload_activity_determine = 0x7f0b0e1b;
        public static final int serviceshortvideo_loop_upload_activity_face_recognition______________ = 0x7f0b0e1c;
        public static final int serviceshortvideo_loop_upload_activity_file_does_not_exist = 0x7f0b0e1d;
        public static final int serviceshortvideo_loop_upload_activity_give_up_uploading = 0x7f0b0e1e;
        public static final int serviceshortvideo_loop_upload_activity_please_re_operate_or_replace_equipment_as_required = 0x7f0b0e1f;
        public static final int serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_ = 0x7f0b0e20;
        public static final int serviceshortvideo_loop_upload_activity_recognition_failure = 0x7f0b0e21;
        public static final int serviceshortvideo_loop_upload_activity_upload_completed = 0x7f0b0e22;
        public static final int serviceshortvideo_loop_upload_activity_upload_failure = 0x7f0b0e23;
        public static final int serviceshortvideo_loop_upload_activity_want_to_give_up_uploading_ = 0x7f0b0e24;
        public static final int uploading_progress = 0x7f0b0e25;

        private string() {
        }
    }

    public static final class style {
        public static final int gl_identify_bottomDialogStyle = 0x7f0c0e00;
        public static final int gl_identify_easy_dialog_style = 0x7f0c0e01;

        private style() {
        }
    }
}

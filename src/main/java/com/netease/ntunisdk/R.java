package com.netease.ntunisdk;

public final class R {
    private R() {
    }

    public static final class attr {
    }

    public static final class bool {
        public static int unisdk_common_isTablet = 2130903042;

        private bool() {
        }
    }

    public static final class dimen {
        public static final int unisdk__space_9 = 2131034154;
        public static final int unisdk__space_6 = 2131034153;
        public static final int unisdk__space_5 = 2131034151;
        public static final int unisdk__space_20 = 2131034150;
        public static final int unisdk__space_15 = 2131034149;
        public static final int unisdk__space_10 = 2131034148;
        public static final int unisdk__shadow_btn_02_landscape_height = 2131034147;
        public static final int unisdk__font_h16 = 2131034146;
        public static final int unisdk__font_h15 = 2131034145;
        public static final int unisdk__dialog_content_max_height = 2131034144;
        public static final int unisdk__btn_02_width = 2131034143;
        public static final int unisdk__btn_02_height = 2131034142;
        public static final int unisdk__anti_addiction_font_15 = 2131034141;
        public static final int unisdk__anti_addiction_font_13 = 2131034140;
        public static final int unisdk__anti_addiction_dialog_width = 2131034139;
        public static final int unisdk__window_inner_02_height = 2131034155;
        public static final int unisdk__window_inner_02_width = 2131034156;
        public static final int unisdk__space_53 = 2131034152;
    }

    public static final class drawable {
        public static int unisdk_webview_close = 2131099695;

        private drawable() {
        }
    }

    public static final class id {
        public static int progressBar1 = 2131165243;

        private id() {
        }
    }

    public static final class raw {
        public static final int orbit = 2131361793;

        private raw() {
        }
    }

    public static final class string {
        public static final int unisdk_lbs_permission_deny = 2131427479;
        public static final int unisdk_lbs_permission_deny_more = 2131427481;
        public static final int unisdk_lbs_permission_deny_dialog_pos_btn = 2131427480;
        public static final int unisdk_lbs_permission_to_setting_ression = 2131427484;
        public static final int unisdk_lbs_permission_tips = 2131427483;
        public static final int unisdk_lbs_permission_message = 2131427482;
    }

    public static final class layout {
        public static int unisdk_webview_progressdialog = 2131296287;

        private layout() {
        }
    }

    public static final class anim {
        public static final int rotate_upload_process = 2131689516;
        public static final int an_gl_identify_dialog_enter_down = 2131689514;
        public static final int an_gl_identify_dialog_exit_up = 2131689515;
    }

    public static final class array {
        public static final int uni_wv_img_pick_dlg_items = 2130771970;
    }

    public static final class color {
        public static final int unisdk__transparent = 2130968592;
        public static final int unisdk__font_h16 = 2130968591;
        public static final int unisdk__font_h15_pressed = 2130968590;
        public static final int unisdk__font_h15 = 2130968589;
        public static final int unisdk__anti_addiction_font_15 = 2130968588;
        public static final int unisdk__anti_addiction_font_13 = 2130968587;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2130968593;
    }

    public static final class integer {
        public static final int abc_config_activityDefaultDur = 2131230722;
        public static final int abc_config_activityShortDur = 2131230723;
        public static final int cancel_button_image_alpha = 2131230720;
        public static final int config_tooltipAnimTime = 2131230726;
        public static final int status_bar_notification_info_maxnum = 2131230721;
    }

    public static final class style {
        public static int unisdk_webview_dialog = 2131492902;

        private style() {
        }
    }

    public static final class styleable {
        public static final int GlIdentifyStatusBarView_bar_color = 0;
        public static final int[] CameraView = new int[]{2130838419, 2130838420, 2130838421, 2130838422, 2130838423, 2130838424, 2130838425, 2130838426, 2130838427, 2130838428, 2130838429, 2130838430, 2130838431, 2130838432, 2130838433, 2130838434, 2130838435, 2130838436, 2130838437, 2130838438, 2130838439, 2130838440, 2130838441, 2130838442, 2130838443, 2130838444, 2130838445, 2130838446, 2130838447, 2130838448, 2130838449, 2130838450, 2130838451, 2130838452, 2130838453, 2130838454, 2130838455, 2130838456, 2130838457, 2130838458, 2130838459};
        public static final int GlIdentifyMaxHeightFrameLayout_maxHeight = 0;
        public static final int[] GlIdentifyMaxHeightFrameLayout = new int[]{2130838090};
        public static final int[] GlIdentifyStatusBarView = new int[]{2130838418};
        public static final int CameraView_cameraAudio = 0;
        public static final int CameraView_cameraAudioBitRate = 1;
        public static final int CameraView_cameraAutoFocusResetDelay = 2;
        public static final int CameraView_cameraExperimental = 3;
        public static final int CameraView_cameraFacing = 4;
        public static final int CameraView_cameraFlash = 5;
        public static final int CameraView_cameraGestureLongTap = 6;
        public static final int CameraView_cameraGesturePinch = 7;
        public static final int CameraView_cameraGestureScrollHorizontal = 8;
        public static final int CameraView_cameraGestureScrollVertical = 9;
        public static final int CameraView_cameraGestureTap = 10;
        public static final int CameraView_cameraGrid = 11;
        public static final int CameraView_cameraGridColor = 12;
        public static final int CameraView_cameraHdr = 13;
        public static final int CameraView_cameraMode = 14;
        public static final int CameraView_cameraPictureSizeAspectRatio = 15;
        public static final int CameraView_cameraPictureSizeBiggest = 16;
        public static final int CameraView_cameraPictureSizeMaxArea = 17;
        public static final int CameraView_cameraPictureSizeMaxHeight = 18;
        public static final int CameraView_cameraPictureSizeMaxWidth = 19;
        public static final int CameraView_cameraPictureSizeMinArea = 20;
        public static final int CameraView_cameraPictureSizeMinHeight = 21;
        public static final int CameraView_cameraPictureSizeMinWidth = 22;
        public static final int CameraView_cameraPictureSizeSmallest = 23;
        public static final int CameraView_cameraPlaySounds = 24;
        public static final int CameraView_cameraSnapshotMaxHeight = 25;
        public static final int CameraView_cameraSnapshotMaxWidth = 26;
        public static final int CameraView_cameraVideoBitRate = 27;
        public static final int CameraView_cameraVideoCodec = 28;
        public static final int CameraView_cameraVideoMaxDuration = 29;
        public static final int CameraView_cameraVideoMaxSize = 30;
        public static final int CameraView_cameraVideoSizeAspectRatio = 31;
        public static final int CameraView_cameraVideoSizeBiggest = 32;
        public static final int CameraView_cameraVideoSizeMaxArea = 33;
        public static final int CameraView_cameraVideoSizeMaxHeight = 34;
        public static final int CameraView_cameraVideoSizeMaxWidth = 35;
        public static final int CameraView_cameraVideoSizeMinArea = 36;
        public static final int CameraView_cameraVideoSizeMinHeight = 37;
        public static final int CameraView_cameraVideoSizeMinWidth = 38;
        public static final int CameraView_cameraVideoSizeSmallest = 39;
        public static final int CameraView_cameraWhiteBalance = 40;
        public static final int gl_id_CircleImageView_gl_id_civ_border_color = 0;
        public static final int gl_id_CircleImageView_gl_id_civ_border_overlay = 1;
        public static final int gl_id_CircleImageView_gl_id_civ_border_width = 2;
        public static final int gl_id_CircleImageView_gl_id_civ_circle_background_color = 3;
        public static final int[] gl_id_CircleImageView = new int[]{2130838460, 2130838461, 2130838462, 2130838463};
    }

    public static final class xml {
        public static final int gl_identify_file_paths = 2131623944;
    }
}

package com.netease.g78;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int black = 0x7f060000;
        public static int ic_close = 0x7f060007;
        public static int ic_launcher = 0x7f060008;
        public static int ic_media_fullscreen = 0x7f060009;
        public static int ic_media_pause = 0x7f06000a;
        public static int ic_media_play = 0x7f06000b;
        public static int init = 0x7f06000c;
        public static int notification = 0x7f06000d;
    }

    public static final class id {
        private id() {}

        public static int ButtonCancel = 0x7f070000;
        public static int ButtonComfirm = 0x7f070001;
        public static int ButtonRsyncAll = 0x7f070002;
        public static int backButton = 0x7f07000c;
        public static int buttonRsyncScript = 0x7f070011;
        public static int buttonStartEngine = 0x7f070012;
        public static int cancel_button = 0x7f070014;
        public static int closeButton = 0x7f07001c;
        public static int edit_text = 0x7f07001f;
        public static int forwardButton = 0x7f070026;
        public static int iv_close = 0x7f07002b;
        public static int labelConnectServer = 0x7f07002c;
        public static int labelDumpText = 0x7f07002d;
        public static int labelUpdateStatus = 0x7f07002e;
        public static int layout_controller = 0x7f07002f;
        public static int ok_button = 0x7f07003a;
        public static int refreshButton = 0x7f07003c;
        public static int surfaceView1 = 0x7f070042;
        public static int view_control = 0x7f070072;
        public static int view_full = 0x7f070073;
        public static int view_seekbar = 0x7f070074;
        public static int view_surface = 0x7f070075;
        public static int webview = 0x7f070076;
    }

    public static final class layout {
        private layout() {}

        public static int dumpview = 0x7f090002;
        public static int inputview = 0x7f090003;
        public static int inputview2 = 0x7f090004;
        public static int layout_movie_view = 0x7f090005;
        public static int main = 0x7f090006;
        public static int videoview = 0x7f090020;
        public static int webview = 0x7f090021;
        public static int welcomeview = 0x7f090022;
    }

    public static final class raw {
        private raw() {}

        public static int pushconfig = 0x7f0a0000;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0b0000;
        public static int neox_abort = 0x7f0b000e;
        public static int neox_available = 0x7f0b000f;
        public static int neox_back = 0x7f0b0010;
        public static int neox_cancel = 0x7f0b0011;
        public static int neox_close = 0x7f0b0012;
        public static int neox_confirm = 0x7f0b0013;
        public static int neox_dumpview_cancel = 0x7f0b0014;
        public static int neox_dumpview_confirm = 0x7f0b0015;
        public static int neox_dumpview_label = 0x7f0b0016;
        public static int neox_forward = 0x7f0b0017;
        public static int neox_hello = 0x7f0b0018;
        public static int neox_ignore = 0x7f0b0019;
        public static int neox_launcher_adjust_res = 0x7f0b001a;
        public static int neox_launcher_asset_size_to_copy = 0x7f0b001b;
        public static int neox_launcher_auto_res = 0x7f0b001c;
        public static int neox_launcher_check_update = 0x7f0b001d;
        public static int neox_launcher_continue = 0x7f0b001e;
        public static int neox_launcher_copy_data = 0x7f0b001f;
        public static int neox_launcher_copying = 0x7f0b0020;
        public static int neox_launcher_data_dir = 0x7f0b0021;
        public static int neox_launcher_data_sd = 0x7f0b0022;
        public static int neox_launcher_device_test = 0x7f0b0023;
        public static int neox_launcher_external_sd = 0x7f0b0024;
        public static int neox_launcher_failure = 0x7f0b0025;
        public static int neox_launcher_failure_checkupdate = 0x7f0b0026;
        public static int neox_launcher_failure_engine = 0x7f0b0027;
        public static int neox_launcher_internal_sd = 0x7f0b0028;
        public static int neox_launcher_multithread_gpures = 0x7f0b0029;
        public static int neox_launcher_multithread_render = 0x7f0b002a;
        public static int neox_launcher_no_enough_space = 0x7f0b002b;
        public static int neox_launcher_not_wifi = 0x7f0b002c;
        public static int neox_launcher_start_game = 0x7f0b002d;
        public static int neox_launcher_stop = 0x7f0b002e;
        public static int neox_launcher_updating = 0x7f0b002f;
        public static int neox_launcher_warn = 0x7f0b0030;
        public static int neox_no = 0x7f0b0031;
        public static int neox_pick_from_camera = 0x7f0b0032;
        public static int neox_pick_from_library = 0x7f0b0033;
        public static int neox_pick_image = 0x7f0b0034;
        public static int neox_refresh = 0x7f0b0035;
        public static int neox_retry = 0x7f0b0036;
        public static int neox_root = 0x7f0b0037;
        public static int neox_unavailable = 0x7f0b0038;
        public static int neox_version_name = 0x7f0b0039;
        public static int neox_welcomeview_rsync_all = 0x7f0b003a;
        public static int neox_welcomeview_rsync_script = 0x7f0b003b;
        public static int neox_welcomeview_start_engine = 0x7f0b003c;
        public static int neox_welcomeview_total_update_file_num = 0x7f0b003d;
        public static int neox_welcomeview_updated_file_num = 0x7f0b003e;
        public static int neox_yes = 0x7f0b003f;
        public static int nxcrashhunter_appkey = 0x7f0b0040;
        public static int nxcrashhunter_engine_version = 0x7f0b0041;
        public static int nxcrashhunter_project = 0x7f0b0042;
        public static int nxcrashhunter_so = 0x7f0b0043;
        public static int nxcrashhunter_upload_url = 0x7f0b0044;
    }

    public static final class style {
        private style() {}

        public static int NeoXWebViewDialog = 0x7f0c0008;
        public static int Theme_PlayCore_Transparent = 0x7f0c0013;
    }

    public static final class xml {
        private xml() {}

        public static int provider_paths = 0x7f0e0000;
    }
}

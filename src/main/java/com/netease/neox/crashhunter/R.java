package com.netease.neox.crashhunter;

public final class R {
    private R() {
    }

    public static final class bool {
        public static int nxcrashhunter_delay_start = 0x7f030000;

        private bool() {
        }
    }

    public static final class string {
        public static int nxcrashhunter_appkey = 0x7f0b0040;
        public static int nxcrashhunter_engine_version = 0x7f0b0041;
        public static int nxcrashhunter_project = 0x7f0b0042;
        public static int nxcrashhunter_so = 0x7f0b0043;
        public static int nxcrashhunter_upload_url = 0x7f0b0044;

        private string() {
        }
    }
}

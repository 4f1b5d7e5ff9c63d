package com.netease.neox.ccmini;

public final class R {
    private R() {
    }

    public static final class string {
        public static int neox_root = 0x7f0b0037;

        private string() {
        }
    }
}

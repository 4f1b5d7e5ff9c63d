package com.netease.ntunisdk.kas;

public final class R {
    private R() {}

    public static final class raw {
        private raw() {}

        public static final int orbit=0x7f0a0001;
    }

    public static final class string {
        private string() {}

        public static final int unikas_message=0x7f0b009f;
        public static final int unikas_title=0x7f0b00a0;
    }
}

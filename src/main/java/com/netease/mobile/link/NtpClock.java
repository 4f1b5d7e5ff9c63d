/*
 * Converts between Unix milliseconds and the 64-bit NTP timestamp: 32 big-endian bits of seconds
 * since 1900, followed by 32 bits of binary fraction. writeTimestamp fills bytes 40 to 47 of a
 * packet buffer of at least 48 bytes, and readTimestamp decodes eight bytes at any offset.
 */
package com.netease.mobile.link;

public final class NtpClock {
    
    static {
        // Loaded at class initialization so that the native method can be bound.
        System.loadLibrary("androidmainruns");
    }

    /**
     * Reads four bytes as an unsigned big-endian value. Masking with 0xff stops sign extension, so
     * four 0xff bytes give 4294967295, not -1.
     */
    public final long readTimestampSeconds(byte[] buffer, int offset) {
        return    ((long)(buffer[offset    ] & 0xff) << 24) +
                  ((long)(buffer[offset + 1] & 0xff) << 16) +
                  ((long)(buffer[offset + 2] & 0xff) << 8 ) +
                  ((long)(buffer[offset + 3] & 0xff) << 0);
    }

    public final void writeTimestamp(byte[] buffer, long timeMillis) {
        // 2208988800 is the number of seconds from 1900 to 1970. Example: 1500 ms gives 2208988801
        // seconds with a 500 ms remainder.
        long seconds = (timeMillis/1000L) + 2208988800L;
        buffer[40] = (byte) (seconds >> 24);
        buffer[41] = (byte) (seconds >> 16);
        buffer[42] = (byte) (seconds >>  8);
        buffer[43] = (byte) (seconds >>  0);

        long fraction = (timeMillis - ((timeMillis/1000L) * 1000L));
        // Scales milliseconds to a 2^32 fraction: 500 ms gives 500 * 4294967296 / 1000 =
        // 2147483648, written as bytes 0x80, 0x00, 0x00 before the random last byte.
        fraction = fraction * 0x100000000L / 1000L;
        buffer[44] = (byte) (fraction >> 24);
        buffer[45] = (byte) (fraction >> 16);
        buffer[46] = (byte) (fraction >>  8);
        // 最低字节填随机值
        buffer[47] = (byte) (255 * Math.random());
    }

    public final long readTimestamp(byte[] buffer, int offset){
        // 0x83aa7e80 is the same 2208988800 offset in hex. A fraction of 0x800000xx reads back as
        // 500 ms whatever the random byte is, so 1500 ms round-trips.
        long seconds  = readTimestampSeconds(buffer, offset) - 0x83aa7e80L;
        long fraction = (long) readTimestampSeconds(buffer, offset + 4) * 1000L / 0x100000000L;
        return seconds*1000 + fraction;
    }

    public final native long a();
}

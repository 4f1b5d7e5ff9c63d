package com.netease.ntunisdk.core.network;

public class SntpClient
{
    public static final String NTP_SERVER = "time.google.com";

    // Number of seconds between Jan 1, 1900 and Jan 1, 1970
    // 70 years plus 17 leap days
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    // requests the current time from the NTP server
    public native long requestNtpTime();

    /**
     * Slot positions 0 to 7; RESPONSE_INDEX_SIZE is the number of slots.
     */
    public static final int RESPONSE_INDEX_ORIGINATE_TIME = 0;
    public static final int RESPONSE_INDEX_RECEIVE_TIME = 1;
    public static final int RESPONSE_INDEX_TRANSMIT_TIME = 2;
    public static final int RESPONSE_INDEX_RESPONSE_TIME = 3;
    public static final int RESPONSE_INDEX_ROOT_DELAY = 4;
    public static final int RESPONSE_INDEX_DISPERSION = 5;
    public static final int RESPONSE_INDEX_STRATUM = 6;
    public static final int RESPONSE_INDEX_RESPONSE_TICKS = 7;
    public static final int RESPONSE_INDEX_SIZE = 8;

    /**
     * Reads an unsigned 32 bit big endian number from the given offset in the buffer.
     */
    private static long readUnsignedInt(byte[] buffer, int offset)
	{
		// Requires offset + 3 < buffer.length, or this throws ArrayIndexOutOfBoundsException.
		byte b0 = buffer[offset];
		byte b1 = buffer[offset+1];
		byte b2 = buffer[offset+2];
		byte b3 = buffer[offset+3];

		// convert signed bytes to unsigned values
		long i0 = ((long) (b0 & 0xff)) << 24;
		long i1 = ((long) (b1 & 0xff)) << 16;
		long i2 = ((long) (b2 & 0xff)) << 8;
		long i3 = (b3 & 0xff);

		// Summed in a long so values of 2^31 and above stay positive; bytes FF 00 00 00 give
		// 4,278,190,080.
		return i0 + i1 + i2 + i3;
    }

    /**
     * Reads the NTP time stamp at the given offset in the buffer and returns
     * it as a system time (milliseconds since January 1, 1970).
     */
    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsignedInt(buffer, offset);
        long fraction = readUnsignedInt(buffer, offset + 4);
        // Fraction is in units of 2^-32 s, so 0x80000000 adds 500 ms. Subtracting
        // OFFSET_1900_TO_1970 (25567 days = 2,208,988,800 s) moves the epoch to 1970.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    static
	{
		System.loadLibrary("androidmainruns");
    }

}

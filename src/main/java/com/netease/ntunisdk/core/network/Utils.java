/*
 * Network helpers: compare the device clock with time from a native SNTP request, form-encode
 * key-value pairs through a native encoder, report connectivity from cached device info, and read
 * a stream fully into bytes. Both clock checks treat a failure as a correct date.
 */
package com.netease.ntunisdk.core.network;

import android.content.Context;

import com.netease.ntunisdk.core.security.DeviceInfoCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

public class Utils {
	static
	{
		 System.loadLibrary("androidmainruns");
	}

	static boolean isLocalDateCorrect() {
        boolean isDateCorrect = true;
        try {
            Calendar calendar = Calendar.getInstance();
            long millisecond = calendar.getTimeInMillis();

            long ntpTime = getNtpTimeMillis();
            // Allowed drift is under six hours (21,600,000 ms); if the NTP call failed, the
            // fallback is local time, the difference is about zero and the date counts as correct.
            isDateCorrect = ((Math.abs(ntpTime-millisecond)) < 6 * 60 * 60 * 1000);
        }
        catch (Exception e)
        {
            //return true temporary
        }
        return isDateCorrect;
	}

    public static boolean isLocalDateCorrectAtRequest() {
        boolean isDateCorrect = true;
        try {
            Calendar calendar = Calendar.getInstance();
            long millisecond = calendar.getTimeInMillis();

            long ntpTime = getNtpTimeMillis();
            // Stricter two-hour window (7,200,000 ms) than isLocalDateCorrect.
            isDateCorrect = ((Math.abs(ntpTime-millisecond)) < 2 * 60 * 60 * 1000);
        }
        catch (Exception e)
        {
            //return true temporary
        }
        return isDateCorrect;
    }
	public static String encodeQs(ArrayList<KeyValuePair> pairs) {
        // Null or empty lists give null rather than an empty string; only an unsupported charset
        // becomes null below, other exceptions are rethrown.
        if (pairs == null || pairs.isEmpty()) {
            return null;
        }

        try
        {
            return encodeQs(pairs, "UTF-8");
        }
        catch (Exception e)
        {
            // the native encoder may raise UnsupportedEncodingException without declaring it
            if (!(e instanceof UnsupportedEncodingException))
            {
                throw e;
            }
            return null;
        }
	}

    public static native String encodeQs(ArrayList<KeyValuePair> pairs, String charSet);

    public static boolean isNetConnected(Context context) {

        DeviceInfoCache.NetworkInfo networkInfo = DeviceInfoCache.getNetworkInfoJson();

        // Missing cached info counts as connected; otherwise the network must be both available
        // and connected.
        if (networkInfo == null)
            return true;

        if (networkInfo.isAvailable && networkInfo.isConnected) {
            return true;
        }

        return false;
    }

	static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads in 16 KB chunks until read returns -1; the stream is not closed here, so the
        // caller owns it.
        byte[] buffer = new byte[16384];
        int count = 0;
        while ((count = is.read(buffer, 0, buffer.length)) != -1) {
            baos.write(buffer, 0, count);
        }
        baos.flush();
        return baos.toByteArray();
    }

	private static long getNtpTimeMillis() {
		try
		{
			// native NTP request; falls back to local time on failure
			SntpClient ntpClient = new SntpClient();
			// Any exception from the native request falls back to local time, which the date
			// checks then read as no drift.
			return ntpClient.requestNtpTime();
		}
		catch (Exception e)
		{
			Calendar calendar = Calendar.getInstance();
			return calendar.getTimeInMillis();
		}
	}

}

/*
 * Holds the encoding and I/O helpers BaseClient uses. Query strings and form bodies come from the
 * native a method, request bodies are drained from streams by readAll, and isNetworkAvailable
 * gates each request.
 */
package com.netease.mcount.network;

import android.content.Context;

import com.netease.mcount.device.DeviceIdentity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class NetworkUtils {
    static {
        // Runs once at class initialization. The native method cannot be called until this library
        // is loaded, and a failure to load stops the class from initializing.
        System.loadLibrary("androidmainruns");
    }

    static String toQueryString(ArrayList<NameValuePair> params) {
        String ret = null;

        // UTF-8 is fixed here; if the native encoder throws, the method returns null.
        try {
            ret = a(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // the query string stays null
        }

        return ret;
    }

    // Encodes the name/value pairs with the given charset (implemented natively)
    static native String a(ArrayList<NameValuePair> params, String charset) throws UnsupportedEncodingException;

    public static boolean isNetworkAvailable(Context context) {
        DeviceIdentity.NetworkState networkInfo = DeviceIdentity.getNetworkInfo();
        // Missing information counts as connected, so only a known disconnected state blocks
        // requests.
        if (networkInfo == null) return true;
        return networkInfo.connected;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads at most 16384 bytes per call until read returns -1. For example, a 40000-byte
        // stream takes at least three reads, and the output holds exactly the bytes read, not
        // whole buffers.
        byte[] buf = new byte[1024*16];
        int readBytes;

        for (;;) {
            readBytes = in.read(buf, 0, buf.length);
            if (readBytes == -1) {
                break;
            }
            out.write(buf, 0, readBytes);
        }
        out.flush();
        return out.toByteArray();
    }
}

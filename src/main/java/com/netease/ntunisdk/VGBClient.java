/*
 * Keeps one process-wide connection to a local socket server named by a fixed constant, exchanging
 * JSON text. getInstance creates the single client; its constructor connects and starts a
 * background reader thread. The reader rebuilds JSON objects from the byte stream and passes each
 * to the static callback, while sendSync writes a JSON object's text to the same socket. isValid
 * reports whether connecting succeeded, and close shuts the streams and socket.
 */
package com.netease.ntunisdk;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

class VGBClient {

    private static final String VIVO_SERVER = "perfsdkmon";
    private static VGBClient sVGBClient = null;
    /**
     * Static, so the callback given to the first getInstance call receives every later message.
     */
    private static VGBClient.Callback sCallback = null;
    private boolean isValid = false;
    private LocalSocket send;
    private InputStream inputStream;
    private OutputStream outputStream;

    interface Callback {
        void done(JSONObject message);
    }

    private VGBClient(Callback callback) {
        this.send = new LocalSocket();

        try {
            VGBClient.sCallback = callback;
            // If connect throws, isValid stays false and no reader thread starts, yet getInstance
            // still caches and returns this instance; callers can only tell through isValid().
            this.send.connect(new LocalSocketAddress(VIVO_SERVER));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    accept();
                }
            }, "vivo_perform_accept").start();
            isValid = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void accept() {
        try {
            inputStream = this.send.getInputStream();
            int byteSize = 502;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int total = 0;
            int data = 0;
            byte[] buffer = new byte[byteSize];
            // Read chunks, up to 502 bytes each, are collected until they parse as one JSON object.
            // Any read failure ends the loop for good.
            while ((data = inputStream.read(buffer)) != -1) {
                total = total + data;
                outputStream.write(buffer, 0, data);
                // Bytes are decoded with the platform default charset; e.g. a 700-byte object read
                // as 502 then 198 bytes fails to parse after the first read, parses after the
                // second, and the buffer is reset before dispatch.
                String vb = new String(outputStream.toByteArray());
                JSONObject message;
                try {
                    message = new JSONObject(vb);
                } catch (JSONException incomplete) {
                    continue;
                }
                outputStream.reset();
                handleAcceptMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Later calls return the existing client and ignore their callback argument.
     */
    static VGBClient getInstance(Callback callback) {
        if (VGBClient.sVGBClient == null) {
            synchronized (VGBClient.class) {
                if (VGBClient.sVGBClient == null) {
                    VGBClient.sVGBClient = new VGBClient(callback);
                }
            }
        }
        return VGBClient.sVGBClient;
    }

    private void handleAcceptMessage(JSONObject data) {
        UniSdkUtils.i("VGBClient", "handleAcceptMessage: " + data.toString());
        if (VGBClient.sCallback != null) {
            VGBClient.sCallback.done(data);
        }
    }

    private void handleSend(String message) {
        UniSdkUtils.i("VGBClient", "handleSend: " + message);
        try {
            outputStream = this.send.getOutputStream();
            if (outputStream != null) {
                // Writes the text with the platform default charset and no delimiter or length
                // prefix.
                outputStream.write(message.getBytes());
                outputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void close() {
        // Closing the input stream makes the reader thread's blocked read fail, which ends its
        // loop.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (send != null) {
                send.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    boolean isValid() {
        return isValid;
    }

    void sendSync(JSONObject data) {
        handleSend(data.toString());
    }
}

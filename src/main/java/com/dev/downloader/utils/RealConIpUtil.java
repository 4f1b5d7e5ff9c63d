/*
 * Finds the remote IP address of the socket an OkHttp Call is using. It reaches the socket through
 * private fields by reflection: RealCall, then its retry interceptor, then the stream allocation,
 * then the connection, then the raw socket. The Field handles are resolved once and cached in
 * static fields, and the whole lookup holds the class lock so those lazy writes don't overlap. Any
 * failure along the chain is logged and gives an empty string.
 */
package com.dev.downloader.utils;

import okhttp3.Call;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http.RetryAndFollowUpInterceptor;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

public class RealConIpUtil {

    /**
     * Cached reflection handles. They are filled on the first call that gets that far and reused
     * on every call after it.
     */
    private static Class rcClz;
    private static Field rfField;
    private static Field saField;
    private static Field conField;
    private static Field rskField;

    public static String get(Call call) {
        synchronized (RealConIpUtil.class) {
            String rst = "";
            try {
                if (null == rcClz) {
                    rcClz = Class.forName("okhttp3.RealCall");
                }
                if (null == rfField) {
                    rfField = rcClz.getDeclaredField("retryAndFollowUpInterceptor");
                    rfField.setAccessible(true);
                }
                RetryAndFollowUpInterceptor val_rf = (RetryAndFollowUpInterceptor) rfField.get(call);

                if (null == saField) {
                    // This handle is looked up on the interceptor's runtime class, while the later
                    // two are looked up on the fixed library classes.
                    saField = val_rf.getClass().getDeclaredField("streamAllocation");
                    saField.setAccessible(true);
                }
                StreamAllocation val_sa = (StreamAllocation) saField.get(val_rf);

                if (null == conField) {
                    conField = StreamAllocation.class.getDeclaredField("connection");
                    conField.setAccessible(true);
                }
                // If the call has no connection yet, val_con is null, and reading rawSocket from
                // it throws a NullPointerException that the catch below handles.
                RealConnection val_con = (RealConnection) conField.get(val_sa);

                if (null == rskField) {
                    rskField = RealConnection.class.getDeclaredField("rawSocket");
                    rskField.setAccessible(true);
                }
                Socket val_rsk = (Socket) rskField.get(val_con);

                InetAddress val_ip = val_rsk.getInetAddress();
                rst = val_ip.getHostAddress();

            } catch (Throwable e) {
                LogUtil.e("RealConIpUtil", "" + e);
                rst = "";
            }
            return rst;
        }
    }

}

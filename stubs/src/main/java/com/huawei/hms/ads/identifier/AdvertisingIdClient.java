package com.huawei.hms.ads.identifier;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the HMS ads identifier client: reads the OAID from HMS Core's OAID service over its
 * binder; without HMS Core on the phone (or when it does not answer) there is no OAID to read.
 */
public class AdvertisingIdClient {
    private static final String ACTION = "com.uodis.opendevice.OPENIDS_SERVICE";
    private static final String PACKAGE = "com.huawei.hwid";
    private static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";

    public static class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    /** Blocks until the service answers; call it off the main thread. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            throw new IOException("HMS Core not installed");
        }
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    queue.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("OAID service not reachable");
        }
        try {
            IBinder binder = queue.poll(5, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("OAID service not reachable");
            }
            return new Info(read(binder, 1).readString(), read(binder, 2).readInt() != 0);
        } catch (InterruptedException e) {
            throw new IOException(e);
        } catch (RuntimeException | android.os.RemoteException e) {
            throw new IOException(e);
        } finally {
            context.unbindService(connection);
        }
    }

    private static Parcel read(IBinder binder, int code) throws android.os.RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }
}

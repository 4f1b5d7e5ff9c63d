/*
 * Looks up an advertising identifier on a background thread started from init, then reports init
 * finished on the UI thread. An id is stored as MSA_OAID and OAID, both in the global SdkMgr and
 * on this instance. It is stored only if it is not limited and not FALSE_OAID. If the HMS answer
 * is rejected, and both Google Play services and the Play Store are installed, the Google
 * identifier service is bound and queried synchronously on the same thread. The static singleRef
 * lets the static nested AdvertisingInterface write results back to the most recently initialised
 * instance.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Huawei OAID 设备唯一标识符
 * <p>
 * 通过 HMS 获取 OAID；获取不到或受限时，若设备装有 Google Play 服务，则改为绑定 Google 广告 ID 服务获取。
 * </p>
 */
public class SdkHmsOaid extends SdkBase {
    private static final String TAG = "SdkHmsOaid";
    private static final String VERSION = "3.4.29.303";
    private static final String CHANNEL = "hms_oaid";
    /**
     * Cached result of the package check; it is meaningful only once mHasCheckedGms is true.
     */
    private boolean mHasInstalledGms = false;
    private boolean mHasCheckedGms = false;
    /**
     * A weak reference keeps this static hook from holding the SDK instance alive; the instance
     * can be gone when the result arrives.
     */
    private static WeakReference<SdkHmsOaid> singleRef;

    public SdkHmsOaid(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");
        // singleRef is set before the worker thread starts, so the fallback path can already reach
        // this instance.
        singleRef = new WeakReference<>(this);

        // 避免 oaid 的初始化阻塞 init 的 finish 回调
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The HMS lookup runs off the main thread so that a slow identifier service
                    // does not delay the finishInit callback.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(myCtx);
                    UniSdkUtils.i(TAG, "info id=" + info.getId() + ", isLimitAdTrackingEnabled=" + info.isLimitAdTrackingEnabled());
                    final String oaid = info.getId();
                    // An id is accepted only when ad tracking is not limited and the id differs
                    // from FALSE_OAID; in any other case the Google fallback is tried.
                    if (!info.isLimitAdTrackingEnabled() && !FALSE_OAID.equals(oaid)) {
                        SdkMgr.getInst().setPropStr("MSA_OAID", oaid);
                        setPropStr("MSA_OAID", oaid);
                        SdkMgr.getInst().setPropStr("OAID", oaid);
                        setPropStr("OAID", oaid);
                    } else if (hasInstalledGooglePlayServices()) {
                        getFromBindService();
                    }

                } catch (Exception e) {
                    // The exception is only logged; init still completes below.
                    UniSdkUtils.w(TAG, "getAdvertisingIdInfo Exception: " + e.toString());
                }
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.finishInit(0);
                        }
                    }
                });
            }
        }).start();
    }

    private boolean hasInstalledGooglePlayServices() {
        // The check runs once per instance. Later calls return the cached flag, even if the
        // packages are installed afterwards.
        if (!mHasCheckedGms) {
            try {
                PackageManager pm = myCtx.getPackageManager();
                // getPackageInfo and getApplicationInfo throw when a package is absent. All four
                // lookups must succeed, so both the services package and the store package have to
                // be present.
                UniSdkUtils.i(TAG, "gms pkgInfo: " + pm.getPackageInfo("com.google.android.gms", 0));
                UniSdkUtils.i(TAG, "gms appInfo: " + pm.getApplicationInfo("com.google.android.gms", 0));
                UniSdkUtils.i(TAG, "store pkgInfo: " + pm.getPackageInfo("com.android.vending", 0));
                UniSdkUtils.i(TAG, "store appInfo: " + pm.getApplicationInfo("com.android.vending", 0));
                mHasInstalledGms = true;
            } catch (Throwable t) {
                UniSdkUtils.w(TAG, "Google Play services is missing.");
            }
            // Set on failure as well, so a missing package is not looked up again.
            mHasCheckedGms = true;
        }

        return mHasInstalledGms;
    }

    private static final String FALSE_OAID = "00000000-0000-0000-0000-000000000000";

    /**
     * The intent targets the Google identifier service action inside the Google Play services
     * package; BIND_AUTO_CREATE starts the service if needed.
     */
    private void getFromBindService() {
        final AdvertisingConnection connection = new AdvertisingConnection();
        final Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            // A false return means no binding was made, so there is nothing to query or unbind.
            if (myCtx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    // getBinder blocks on the queue until onServiceConnected delivers the binder.
                    // This is why the method must run on the worker thread and not on the thread
                    // that delivers connection callbacks.
                    new AdvertisingInterface(connection.getBinder()).getId();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Unbinds in finally, so the connection is released even when the query
                    // throws.
                    myCtx.unbindService(connection);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private final static class AdvertisingConnection implements ServiceConnection {
        boolean retrieved = false;
        /**
         * The queue has capacity 1 and hands exactly one binder from the connection callback to
         * the waiting caller.
         */
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder getBinder() throws InterruptedException {
            // A connection is single-use: a second getBinder call throws IllegalStateException
            // instead of blocking on an empty queue.
            if (this.retrieved) {
                throw new IllegalStateException();
            } else {
                this.retrieved = true;
                return (IBinder) this.queue.take();
            }
        }
    }

    private final static class AdvertisingInterface implements IInterface {
        private IBinder binder;

        AdvertisingInterface(IBinder pBinder) {
            binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        void getId() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id = null;
            boolean limitAdTrackingEnabled = true;
            try {
                // The reply to the first transaction is read as the id string. Then an int 0 is
                // appended to the same data parcel, and a non-zero int in the reply to the second
                // transaction counts as limited tracking.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
                data.writeInt(0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTrackingEnabled = 0 != reply.readInt();
            } catch (Throwable e) {
                e.printStackTrace();
                limitAdTrackingEnabled = false;
            } finally {
                reply.recycle();
                data.recycle();
            }
            UniSdkUtils.i(TAG, "id:" + id + " / limit:" + limitAdTrackingEnabled);
            // Stored only when the id is non-empty and not limited, with the same two keys as the
            // HMS path, on SdkMgr and on the instance.
            if (!TextUtils.isEmpty(id) && !limitAdTrackingEnabled) {
                SdkMgr.getInst().setPropStr("MSA_OAID", id);
                SdkMgr.getInst().setPropStr("OAID", id);
                // The weak reference may be unset or cleared; in that case only the SdkMgr copies
                // are written.
                if (singleRef != null && singleRef.get() != null) {
                    singleRef.get().setPropStr("MSA_OAID", id);
                    singleRef.get().setPropStr("OAID", id);
                }
            }
        }
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void openManager() {

    }
}

/*
 * Looks up the device's advertising id from Google Play services and hands it to waiting callers.
 * A lookup first calls the Play services client library by reflection. When that yields nothing,
 * it binds the identifier service directly and speaks its binder protocol by hand. Both paths drop
 * the id when ad tracking is limited. A found id goes through doWhenGaidReady, which stores it in
 * a static field and in shared preferences via SPUtils, then notifies and clears the registered
 * callbacks. SPUtils.Init must have run for the preference read and write to take effect; before
 * that only the static copy holds the value.
 */
package tv.danmaku.cc.media.player.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Extends AsyncTask so requestGaid can push a lookup off the main thread. All lookup state lives
 * in the static fields shared with the static entry points.
 */
public class GaidUtils extends AsyncTask<Context, Void, Void> {

    private static final String KEY_GAID_CACHED = "gaid_cached";
    private static final String TAG = "GaidUtils";
    /**
     * In-memory copy of the id; null until getCachedGaid loads it from preferences or cacheGaid
     * sets it.
     */
    private static String GaidId;
    /**
     * Set only by the callback-taking getCachedGaid, so that path starts at most one lookup thread
     * per process; initGaid does not read or set it.
     */
    private static boolean inited;
    /**
     * Callbacks waiting for the next delivered id. As a HashSet, the same callback object
     * registered twice is called once.
     */
    private static HashSet<Callback> sCallbackSet = new HashSet<>();

    private static void cacheGaid(String str) {
        Log.i(TAG, "cache gaid " + str);
        GaidId = str;
        SPUtils.setSwicherString(KEY_GAID_CACHED, str);
    }

    /**
     * Runs on whichever worker thread found the id, so callbacks are invoked on that thread, not
     * the main thread. Clearing the set afterwards means each registered callback fires once per
     * delivery and must register again to hear of a later one.
     */
    private static void doWhenGaidReady(Context context, String str) {
        cacheGaid(str);
        for (Callback callback : sCallbackSet) {
            if (callback != null) {
                callback.done(str);
            }
        }
        sCallbackSet.clear();
    }

    /**
     * Returns the static copy if set, otherwise reads the preference once. It stays null when
     * nothing was ever stored or SPUtils has not been initialised, since the null default is
     * returned then.
     */
    private static String getCachedGaid() {
        if (GaidId == null) {
            GaidId = SPUtils.getSwitcherValueString(KEY_GAID_CACHED, null);
        }
        return GaidId;
    }

    /**
     * Returns whatever is cached right now, possibly null or empty, without waiting. A lookup
     * thread is started only when nothing usable is cached and no earlier call on this path has
     * started one. Its result reaches the caller through the callback.
     */
    static String getCachedGaid(final Context context, Callback callback) {
        if (callback != null) {
            sCallbackSet.add(callback);
        }
        String cached = getCachedGaid();
        if (StringUtil.isNullOrEmpty(cached) && !inited) {
            inited = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // An empty or null result from the reflection path, including the empty string
                    // returned for limited tracking, sends the lookup to the direct service
                    // binding as a fallback.
                    if (TextUtils.isEmpty(GaidUtils.getFromPlayServiceClient(context))) {
                        GaidUtils.getFromBindService(context);
                    }
                }
            }).start();
        }
        return cached;
    }

    /**
     * Requires both Play services and the Play Store app to be installed. It binds the identifier
     * service by explicit package, waits for its binder, reads the id, and unbinds again. Every
     * failure is logged and swallowed, so callers learn of success only through doWhenGaidReady.
     */
    private static void getFromBindService(Context context) {
        Log.i(TAG, "get From Bind Service");
        if (hasInstalledGooglePlayServices(context)) {
            AdvertisingConnection advertisingConnection = new AdvertisingConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            try {
                if (context.bindService(intent, advertisingConnection, 1)) {
                    try {
                        // getBinder blocks until onServiceConnected, which Android delivers on the
                        // main thread, so this method must run off the main thread or it would
                        // wait forever.
                        new AdvertisingInterface(advertisingConnection.getBinder()).getId(context);
                    } catch (Throwable e) {
                        Log.w(TAG, "getFromBindService AdvertisingInterface getId", e);
                    } finally {
                        try {
                            // Unbinding in finally releases the connection whether reading the id
                            // succeeded or threw.
                            context.unbindService(advertisingConnection);
                        } catch (Throwable th) {
                            Log.w(TAG, "unBindService AdvertisingInterface getId", th);
                        }
                    }
                }
            } catch (Throwable th2) {
                Log.d(TAG, "getFromBindService", th2);
            }
        }
    }

    /**
     * Uses reflection so the Play services client library is needed only at run time. It returns
     * null if the class or call is missing or fails before getId. It returns the URL-encoded id
     * when tracking is allowed, and the raw id if encoding itself throws. A failure after encoding
     * returns the encoded id without delivering it.
     */
    private static String getFromPlayServiceClient(Context context) {
        Throwable th;
        String str = null;
        try {
            Log.i(TAG, "get From play service start");
            Class cls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object invoke = cls.getDeclaredMethod("getAdvertisingIdInfo", new Class[]{Context.class}).invoke(null, new Object[]{context});
            cls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            String str2 = (String) cls.getDeclaredMethod("getId", new Class[0]).invoke(invoke, new Object[0]);
            str = str2;
            try {
                str = URLEncoder.encode(str2, "UTF-8");
                boolean booleanValue = ((Boolean) cls.getDeclaredMethod("isLimitAdTrackingEnabled", new Class[0]).invoke(invoke, new Object[0])).booleanValue();
                Log.i(TAG, "id:" + str + " / limit:" + booleanValue);
                // When tracking is limited, the id is not delivered and an empty string is
                // returned. The caller then tries the service binding, which applies the same
                // limit check.
                if (booleanValue) {
                    Log.w(TAG, "gaid limited");
                    return "";
                }
                if (!TextUtils.isEmpty(str)) {
                    doWhenGaidReady(context, str);
                }
                str2 = str;
                return str2;
            } catch (Throwable th2) {
                th = th2;
                Log.d(TAG, "getFromPlayServiceClient", th);
                return str;
            }
        } catch (Throwable th3) {
            th = th3;
            Log.d(TAG, "getFromPlayServiceClient", th);
            return str;
        }
    }

    /**
     * Each of the four lookups throws when its package is absent, so the method is true only when
     * both the Play services and Play Store packages are present. Any failure yields false.
     */
    static boolean hasInstalledGooglePlayServices(Context context) {
        boolean z = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            Log.i(TAG, "gms pkgInfo: " + packageManager.getPackageInfo("com.google.android.gms", 0));
            Log.i(TAG, "gms appInfo: " + packageManager.getApplicationInfo("com.google.android.gms", 0));
            Log.i(TAG, "store pkgInfo: " + packageManager.getPackageInfo("com.android.vending", 0));
            Log.i(TAG, "store appInfo: " + packageManager.getApplicationInfo("com.android.vending", 0));
            z = true;
        } catch (Throwable th) {
            Log.d(TAG, "Google Play services is missing.");
        }
        return z;
    }

    /**
     * Starts a lookup only when no id is cached in memory or preferences. It registers no
     * callback, so the result is seen only through the cache afterwards.
     */
    public static void initGaid(Context context) {
        if (getCachedGaid() == null) {
            requestGaid(context);
        }
    }

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void requestGaid(Context context) {
        GaidUtils gaidUtils = new GaidUtils();
        // On the main thread the AsyncTask runs doInBackground on a background executor. On any
        // other thread it is called directly and blocks the caller for the whole lookup, including
        // the service bind wait.
        if (isOnUiThread()) {
            gaidUtils.execute(new Context[]{context});
        } else {
            gaidUtils.doInBackground(context);
        }
    }

    @Override
    protected Void doInBackground(Context... contextArr) {
        // Same fallback chain as the lookup thread in getCachedGaid: reflection first, binding
        // only when that returns null or empty.
        if (contextArr != null && contextArr.length > 0 && TextUtils.isEmpty(getFromPlayServiceClient(contextArr[0]))) {
            getFromBindService(contextArr[0]);
        }
        return null;
    }

    /**
     * Hands the service binder from the connection callback to the thread waiting in getBinder.
     */
    private static final class AdvertisingConnection implements ServiceConnection {
        /**
         * Capacity 1: a single binder is passed once from onServiceConnected to the waiting
         * reader.
         */
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
        boolean retrieved = false;

        AdvertisingConnection() {
        }

        /**
         * Single use: a second call throws IllegalStateException instead of waiting on an empty
         * queue. take() blocks until onServiceConnected has put the binder.
         */
        IBinder getBinder() throws InterruptedException {
            if (this.retrieved) {
                throw new IllegalStateException();
            }
            this.retrieved = true;
            return (IBinder) this.queue.take();
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                this.queue.put(iBinder);
            } catch (Throwable th) {
                Log.d(GaidUtils.TAG, "AdvertisingConnection onServiceConnected", th);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    private static final class AdvertisingInterface implements IInterface {
        private IBinder binder;

        AdvertisingInterface(IBinder iBinder) {
            this.binder = iBinder;
        }

        @Override
        public IBinder asBinder() {
            return this.binder;
        }

        /**
         * The first transaction's reply yields the id string; the second's nonzero int is taken as
         * the limit flag. Both parcels are recycled in finally on every path. The id is delivered
         * only when it is non-empty and the flag is false; a thrown exception forces the flag to
         * false.
         */
        public void getId(Context context) {
            boolean z = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String str = null;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                // readException rethrows any exception the remote service wrote into the reply,
                // which lands in the catch below.
                reply.readException();
                str = reply.readString();
                data.writeInt(0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                if (reply.readInt() != 0) {
                    z = true;
                }
            } catch (Throwable th) {
                Log.d(GaidUtils.TAG, "AdvertisingInterface getId", th);
                z = false;
            } finally {
                reply.recycle();
                data.recycle();
            }
            Log.d(GaidUtils.TAG, "id:" + str + " / limit:" + z);
            if (!(TextUtils.isEmpty(str) || z)) {
                GaidUtils.doWhenGaidReady(context, str);
            }
        }
    }

    public interface Callback {
        void done(String str);
    }
}

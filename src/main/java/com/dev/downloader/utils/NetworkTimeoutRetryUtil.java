/*
 * Lets download threads wait out short network drops instead of failing at once. While the network
 * is unusable, poll blocks a caller on one of two token queues, wifi-only or normal, and counts it
 * as a waiter. recover and delayNetworkCheck post messages to the Worker, and NtCallback answers
 * them by offering one token per counted waiter. A waiter returns true when a token arrives and
 * false when base.networkTimeout runs out. The counters are created in the constructor, so
 * getInstance must run before they are used.
 */
package com.dev.downloader.utils;

import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @描述 网络状况监听
 * <p>处理网络闪断
 * </p>
 */
public class NetworkTimeoutRetryUtil {

    private volatile static NetworkTimeoutRetryUtil instance;

    /**
     * Unbounded queues of placeholder tokens, so offer always succeeds; each token releases one
     * blocked poll.
     */
    private final LinkedBlockingQueue<Byte> normalQueue = new LinkedBlockingQueue<>();

    private final LinkedBlockingQueue<Byte> wifiOnlyQueue = new LinkedBlockingQueue<>();
    /**
     * Number of threads currently waiting in poll on the matching queue; the handler offers that
     * many tokens.
     */
    private static AtomicInteger normalCnt;
    private static AtomicInteger wifiOnlyCnt;

    private NetworkTimeoutRetryUtil() {
        Worker.registerCallback(Worker.getWorkerInstance(), new NtCallback());
        normalCnt = new AtomicInteger(0);
        wifiOnlyCnt = new AtomicInteger(0);
    }

    /**
     * Double-checked locking on the volatile field creates a single instance, so NtCallback is
     * registered only once.
     */
    public static NetworkTimeoutRetryUtil getInstance() {
        if (instance == null) {
            synchronized (NetworkTimeoutRetryUtil.class) {
                if (instance == null) {
                    instance = new NetworkTimeoutRetryUtil();
                }
            }
        }
        return instance;
    }

    private boolean offer(boolean wifiOnly) {
        LinkedBlockingQueue<Byte> queue = wifiOnly ? wifiOnlyQueue : normalQueue;
        return queue.offer((byte) 0);
    }

    private static class NtCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // delayed network check
                case -352: {
                    ConnectivityManager cm = (ConnectivityManager) msg.obj;
                    String netStatus = UniBaseUtil.getNetworkType();
                    // An unmetered network counts as good for wifi-only waiters; a metered one
                    // counts only if the reported type is "wifi".
                    boolean meteredNetwork = cm.isActiveNetworkMetered();
                    boolean wifiOnly = true;
                    if (meteredNetwork) {
                        wifiOnly = TextUtils.equals("wifi", netStatus);
                    }
                    NetworkTimeoutRetryUtil.getInstance().recover(wifiOnly);
                }
                break;
                // wake wifi-only waiters, then fall through to normal waiters
                case -350: {
                    // Because this case falls through, a wifi-capable recovery releases both
                    // wifi-only and normal waiters, while -351 releases normal waiters only.
                    while (wifiOnlyCnt.get() > 0) {
                        wifiOnlyCnt.decrementAndGet();
                        NetworkTimeoutRetryUtil.getInstance().offer(true);
                    }
                }
                // wake normal waiters
                case -351: {
                    while (normalCnt.get() > 0) {
                        normalCnt.decrementAndGet();
                        NetworkTimeoutRetryUtil.getInstance().offer(false);
                    }
                }
                default: {
                }
            }
            return false;
        }
    }

    /**
     * Sleeps 100 ms on the calling thread, then reports the task to the Worker as network-lost if
     * there is no network, or if wifi is required but absent, unless the task's state is 12.
     */
    public static void onDelayNetworkCheckAndCallback(ItemTask task) {
        try {
            //check network
            Thread.sleep(100);
        } catch (InterruptedException e) {
            LogUtil.e("NetworkTimeoutRetryUtil", "exp delay err: " + e);
        }
        BaseModel base = task.downFile.base;
        if ((!ConnectivityUtil.isNetworkAvailable(base)
                || task.downFile.base.wifionly && !ConnectivityUtil.isWifiAvailable(base))
                && (12 != task.state)) {
            Worker.getWorkerInstance().onNetworkLost(task);
        }
    }

    public void delayNetworkCheck(ConnectivityManager cm) {
        Message msg = Message.obtain(Worker.getWorkerInstance(), -352, cm);
        // The check runs 300 ms later on the Worker thread, where -352 reads the metered flag and
        // the network type.
        Worker.getWorkerInstance().sendMessageDelayed(msg, 300);
    }

    public boolean poll(BaseModel base) {
        boolean network = true;
        // Returns true at once when a usable network is present, and always on API levels below
        // 21, where no waiting happens.
        if ((ConnectivityUtil.isNetworkAvailable(base)
                && (!base.wifionly || ConnectivityUtil.isWifiAvailable(base)))
                || Build.VERSION.SDK_INT < 21) {
            network = true;
        } else {
            LinkedBlockingQueue<Byte> queue = base.wifionly ? wifiOnlyQueue : normalQueue;
            AtomicInteger counter = base.wifionly ? wifiOnlyCnt : normalCnt;
            Byte locker = null;
            try {
                // The caller counts itself as a waiter before blocking, so a recover message
                // handled meanwhile offers a token for it.
                counter.incrementAndGet();
                locker = queue.poll(base.networkTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // On timeout or interrupt, the waiter removes its own count, since it took no token.
            if (null == locker) {
                counter.decrementAndGet();
            }
            network = locker != null;
        }
        return network;
    }

    public void recover(boolean wifiOnly) {
        // Waiters are released 1200 ms after recover is called, not immediately.
        Worker.getWorkerInstance().sendEmptyMessageDelayed(wifiOnly ? -350 : -351, 1200);
    }
}

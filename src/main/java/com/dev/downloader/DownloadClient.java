/*
 * Builds the OkHttp clients used for downloads from one lazily created base client. Every derived
 * client comes from newBuilder, so all of them share the base client's dispatcher, connection pool
 * and interceptors. Each call then adds the global protocols and cache and the job's timeouts.
 * getClient and getBackupClient differ only in their DNS resolver. RangeInterceptor changes only
 * requests tagged with a DownFile: it checks connectivity and sets the User-Agent, Accept-Encoding
 * and Range headers. When the base client is first created, it also registers a handler on the
 * client worker thread that empties its connection pool when the link changes.
 */
package com.dev.downloader;

import android.text.TextUtils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.constant.Version;
import com.dev.downloader.exception.NoNetworkException;
import com.dev.downloader.interceptor.HostTakePlaceInterceptor;
import com.dev.downloader.interceptor.OrbitClientBackupDns;
import com.dev.downloader.interceptor.OrbitClientDns;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.DlThreadPoolExecutor;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ConnectivityUtil;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.TimeRecordUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The OkHttp clients of the downloader. All share one dispatcher and connection pool; a job's
 * timeouts and the global protocols and cache are applied per call of getClient.
 */
public class DownloadClient {
    private static final String TAG = DownloadClient.class.getSimpleName();

    /**
     * Created once, inside the synchronized shared() method, and never replaced after that.
     */
    private static OkHttpClient shared;

    /**
     * Synchronized so that concurrent first callers cannot build two base clients or register two
     * eviction handlers.
     */
    private static synchronized OkHttpClient shared() {
        if (shared == null) {
            // Async calls from every derived client run on this one executor. The per-host limit
            // of 16 replaces OkHttp's default of 5 concurrent calls to one host.
            Dispatcher dispatcher = new Dispatcher(new DlThreadPoolExecutor());
            dispatcher.setMaxRequestsPerHost(16);
            shared = new OkHttpClient.Builder()
                    .dispatcher(dispatcher)
                    .addInterceptor(new HostTakePlaceInterceptor())
                    .addInterceptor(new RangeInterceptor())
                    .build();
            // A link change (-206 from ConnectivityUtil) drops the pooled connections. The callback
            // set is only touched on the client thread, which reads it.
            final OkHttpClient client = shared;
            // The handler captures the final local client rather than the field. It returns false
            // for every message, whether or not it evicted anything.
            Worker.getClientInstance().post(() -> Worker.registerCallback(Worker.getClientInstance(), msg -> {
                if (-206 == msg.what) {
                    client.connectionPool().evictAll();
                }
                return false;
            }));
        }
        return shared;
    }

    /**
     * newBuilder copies the shared setup, so per-job timeouts never change the base client. The
     * write timeout reuses readTimeout. With a null base, the base client's timeouts stay in
     * force, which are OkHttp's 10 s defaults.
     */
    private static OkHttpClient.Builder builder(BaseModel base) {
        OkHttpClient.Builder b = shared().newBuilder()
                .protocols(GlobalOptions.getProtocols())
                .cache(GlobalOptions.getCache());
        if (base != null) {
            b.connectTimeout(base.connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(base.readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(base.readTimeout, TimeUnit.MILLISECONDS);
        }
        return b;
    }

    public static OkHttpClient getClient(BaseModel base) {
        // The timeout is set on the single shared resolver instance. It therefore applies to every
        // client that uses that resolver until the next getClient call changes it.
        if (base != null) {
            OrbitClientDns.instance.setTimeout(base.dnsTimeout);
        }
        return builder(base).dns(OrbitClientDns.instance).build();
    }

    /**
     * The client of resolve mode: addresses come only from the resolved list.
     */
    public static OkHttpClient getBackupClient(BaseModel base, short resolveRetry) {
        // resolveRetry is only logged; it does not change the client that is built.
        LogUtil.i(TAG, "backup client, resolve retry " + resolveRetry);
        return builder(base).dns(OrbitClientBackupDns.getInstance()).build();
    }

    /**
     * For requests of a file: fails without network (or without wifi for wifionly jobs), sets the
     * Range of a resume, a first/last part or a merged multi-range, the Accept-Encoding the job asks
     * for and the User-Agent.
     */
    static class RangeInterceptor implements Interceptor {
        /**
         * This is an application interceptor, so it runs once per call, before OkHttp's own header
         * handling and any retries.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            DownFile downFile = request.tag(DownFile.class);
            // Requests that carry no DownFile tag, such as config or report requests, pass through
            // untouched.
            if (downFile == null) {
                return chain.proceed(request);
            }
            BaseModel base = downFile.base;
            // Both checks throw an IOException subtype, so a missing network fails the call the
            // same way a socket error would.
            if (!ConnectivityUtil.isNetworkAvailable(base)) {
                throw new NoNetworkException("network unavailable");
            }
            if (base.wifionly && !ConnectivityUtil.isWifiAvailable(base)) {
                throw new NoNetworkException("wifi unavailable");
            }
            ItemTask task = request.tag(ItemTask.class);
            Request.Builder b = request.newBuilder().header("User-Agent", Version.UA);
            // An explicit Accept-Encoding header turns off OkHttp's transparent gzip decoding. The
            // body then arrives still encoded. With "system" or no type set, OkHttp's default
            // handling remains.
            if (!base.noAcceptEncodingType() && !TextUtils.equals("system", base.acceptEncodingType)) {
                b.header("Accept-Encoding", base.acceptEncodingType);
            }
            if ("GET".equals(request.method())) {
                // Resume offset: the current tmp file length when the download continues from a
                // break point, otherwise 0.
                long tmpLen = DownloadTypeUtil.shouldContinueFromBreakPoint(downFile) ? downFile.tmpFileLength() : 0L;
                String range = null;
                // Precedence: a merged multi-range parent first, then a first/last part, then a
                // plain resume.
                if (task != null && MultiRangeState.Parent == task.multiRangeState && task.multiRange != null) {
                    range = task.multiRange;
                } else if (DownloadTypeUtil.shouldFirstLast(downFile)) {
                    // last is exclusive but an HTTP range end is inclusive. For example,
                    // first=1000, last=2000 and tmpLen=200 give "1200-1999".
                    range = (downFile.first + tmpLen) + "-" + (downFile.last - 1);
                } else if (tmpLen > 0) {
                    // An open-ended range, e.g. tmpLen=500 gives "bytes=500-", which asks for the
                    // rest of the file.
                    range = tmpLen + "-";
                }
                if (range != null) {
                    b.header("Range", "bytes=" + range);
                }
                if (task != null) {
                    // Records the range that was sent, for example "[1200-1999]", or "[]" when no
                    // Range header was added.
                    task.range = "[" + (range == null ? "" : range) + "]";
                }
                // The timing mark is set only for GET requests, which are the ones that transfer
                // file data.
                TimeRecordUtil.mark(downFile);
            }
            return chain.proceed(b.build());
        }
    }
}

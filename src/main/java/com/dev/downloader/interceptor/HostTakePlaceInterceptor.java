/*
 * Rewrites the host, and sometimes the port, of download requests tagged with a DownFile so they
 * go to a mirror host taken from the file's ConfigModel2. intercept first lets the config pick a
 * mirror index from the current host, the file's index and its mirrorBit, and stores that index
 * back on the DownFile. It then asks the config for the host at that index. When a host comes
 * back, it goes into lastHost and the rebuilt request proceeds; otherwise the original request
 * proceeds, with only one chain.proceed call either way.
 */
package com.dev.downloader.interceptor;

import android.text.TextUtils;

import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class HostTakePlaceInterceptor implements Interceptor {

    public HostTakePlaceInterceptor() {
    }

    /**
     * 重组host
     */
    private Response hostTakePlace(Chain chain, Request request, String previous, String host, ConfigModel2 config) throws IOException {
        return chain.proceed(rebuild(request, host));
    }

    private Request rebuild(final Request req, String host) {
        final boolean withPort = host.contains(":");
        final boolean onePort = host.indexOf(":") == host.lastIndexOf(":");
        // a host with several colons (ipv6) is left unchanged
        if (!withPort || onePort) {
            Request request = req;
            HttpUrl.Builder builder = request.url().newBuilder();
            // The host call runs before the port is parsed, so a non-numeric port leaves the URL
            // with the new host and its old port. Builder errors on a bad host are logged the same
            // way, and the earlier URL parts are kept.
            try {
                if (withPort) {
                    String[] split = host.split(":");
                    builder.host(split[0]).port(Integer.parseInt(split[1]));
                } else {
                    builder.host(host);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e("HostTakePlaceInterceptor", "" + e);
            }
            HttpUrl httpUrl = builder.build();
            request = request.newBuilder().url(httpUrl).build();
            return request;
        }
        return req;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        DownFile downFile = request.tag(DownFile.class);
        Response response = null;
        if (downFile != null) {
            if (DownloadTypeUtil.shouldUseHostConfig(downFile)) {
                String host = request.url().host();
                if (!TextUtils.isEmpty(host)) {
                    ConfigModel2 config = downFile.base.config;
                    if (null != config) {
                        if (downFile.getMirrorIndex() >= 0) {
                            short index = config.pickIndex(host, downFile.getMirrorIndex(), downFile.mirrorBit);
                            downFile.setMirrorIndex(index);
                        }
                    }
                    // lastHost is cleared only when there is no config or the index is negative.
                    // An empty pickHost result leaves lastHost as it was, and the original request
                    // proceeds.
                    if (null != config && downFile.getMirrorIndex() >= 0) {
                        String newUrlHost = config.pickHost(host, downFile.getMirrorIndex());
                        if (!TextUtils.isEmpty(newUrlHost)) {
                            downFile.lastHost = newUrlHost;
                            response = hostTakePlace(chain, request, host, newUrlHost, config);
                        }
                    } else {
                        downFile.lastHost = null;
                    }
                }
            }
        }
        if (response != null) {
            return response;
        }
        return chain.proceed(request);
    }
}

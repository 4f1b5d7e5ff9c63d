/*
 * Resolves one host name through an HTTP DNS service and caches the addresses it returns. The
 * constructor fixes the service base URL and the host to look up. syncReqIfNecessary asks
 * HttpDnsModel2 for a cached address queue and sends a request only when there is none. The
 * request is a blocking GET on DownloadClient's client, so it holds the calling thread. onResponse
 * parses the JSON body, stores the addresses in HttpDnsModel2 and records the lookup time in
 * DnsRecords.
 */
package com.dev.downloader.task;

import android.text.TextUtils;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DnsRecords;
import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDnsTask2 {

    private final BaseModel base;
    private final String urlPrefix;
    private final String toGetDomain;

    public HttpDnsTask2(BaseModel base, String domainOrUrl) {
        this.base = base;
        this.urlPrefix = Untitles.getUrl(base, "https://httpdns.example/v2/");
        if (domainOrUrl.startsWith("http")) {
            this.toGetDomain = HttpUrl.get(domainOrUrl).host();
        } else {
            this.toGetDomain = domainOrUrl;
        }
    }

    /**
     * Parses the "domain" and "addrs" fields of the HTTP DNS response and stores the resolved addresses.
     */
    private void onResponse(Response response, long beginReq) throws IOException {
        if (response.isSuccessful()) {
            String respBodyStr = response.body().string();
            LogUtil.i("HttpDnsTask2", "" + respBodyStr);
            try {
                JSONObject obj = new JSONObject(respBodyStr);
                String domain = obj.optString("domain");
                JSONArray array = obj.optJSONArray("addrs");
                // Addresses are stored only when the list is non-empty and the answer's domain
                // equals the requested host exactly; otherwise nothing changes, and
                // syncReqIfNecessary still returns true.
                if (array != null && array.length() > 0 && TextUtils.equals(domain, toGetDomain)) {
                    String[] ips = new String[array.length()];
                    for (int i = 0; i != array.length(); i++) {
                        ips[i] = array.optString(i);
                    }
                    HttpDnsModel2.update(toGetDomain, ips);
                    // The recorded cost is wall-clock time from just before the call was executed
                    // until parsing finished.
                    DnsRecords.appendHttpDns(toGetDomain, ips, System.currentTimeMillis() - beginReq);
                }
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Request request() {
        String url = urlPrefix + "?domain=" + toGetDomain;
        Request.Builder b = new Request.Builder().url(url).get()
                .addHeader("AUTH-TOKEN", "YOUR_AUTH_TOKEN")
                .addHeader("AUTH-PROJECT", "YOUR_AUTH_PROJECT")
                .addHeader("X-NTES-PROJECT", base.projectid)
                .addHeader("X-NTES-SDK", "orbit");
        Request request = b.build();
        LogUtil.i("HttpDnsTask2", "" + request.headers());
        return request;
    }

    public boolean syncReqIfNecessary() {
        // Returns true when cached addresses exist or the call completed, even if the response was
        // unsuccessful or could not be parsed; only an IOException from the call or from reading
        // the body gives false.
        Queue<InetAddress> queue = HttpDnsModel2.get(toGetDomain);
        if (queue == null || queue.isEmpty()) {
            try {
                long beg = System.currentTimeMillis();
                Response response = DownloadClient.getClient(base).newCall(request()).execute();
                onResponse(response, beg);
                response.close();
            } catch (IOException e) {
                LogUtil.w("syncReqIfNecessary", "" + e);
                return false;
            }
        }
        return true;
    }

}

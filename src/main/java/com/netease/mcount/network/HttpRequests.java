package com.netease.mcount.network;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 网络请求入口类
 */
public class HttpRequests {

    /**
     * 请求响应结果
     */
    public final static class Response2 {
        /**
         * 状态码
         */
        public int statusCode;
        /**
         * Http Headers
         */
        public HashMap<String, String> headers;
        /**
         * 响应体
         */
        public byte[] content;

    }

    /**
     * 请求异常
     */
    public final static class RequestException extends Exception {
        private int code;
        /**
         * Kept apart from the exception message, which holds only "Error Code: " and the code.
         * describe() appends this one.
         */
        private String message;

        public RequestException(int code, String message) {
            super("Error Code: " + code);
            this.code = code;
            this.message = message;
        }

        /**
         * Get error description.
         *
         * @return Description of the code.
         */
        public String describe() {
            // These codes match the ones FetchClient passes through from UrlException. Any other
            // code, including 11 and 12, reads as unknown.
            String msg;
            switch (this.code) {
            case 1:
                msg = "Unsupported parameter encoding: ";
                break;
            case 2:
                msg = "Server error: ";
                break;
            case 3:
                msg = "Server read error: ";
                break;
            case 4:
                msg = "Client protocol error: ";
                break;
            case 5:
                msg = "Request method not allowed: ";
                break;
            case 6:
                msg = "No peer certificate: ";
                break;
            case 9:
                msg = "Illegal paramters";
                break;
            default:
                msg = "Unknown error: ";
                break;
            }

            msg += this.message;
            return msg;
        }
        
        /**
         * Whether is valid for retry.
         *
         * @return If retry return true false otherwise.
         */
        public boolean isRetryable() {
            // 11: no network available
            return 11 != this.code;
        }
    }

    /**
     * Send http request
     *
     * @param request http request
     */
    public static Response2 send(HttpRequest request) throws RequestException {
        return sendWithRetry(request, true);
    }

    /**
     * At most one retry: the retry call passes allowRetry false, so a second failure is thrown. A
     * retry happens only for codes other than 11 and only when switchDnsMode reports a switch;
     * otherwise the first error is thrown.
     */
    private static Response2 sendWithRetry(HttpRequest request, boolean allowRetry) throws RequestException {
        try {
            return getClient().request(request.method, request.url,
                    request.headers, request.body, request.connectTimeout,
                    request.socketTimeout, request.callback, request.useHttpDns);
        } catch (RequestException e) {
            if (!allowRetry) {
                throw e;
            } else if (e.isRetryable()) { // 重试标识
                if (getClient().switchDnsMode(request.url)) {	// 返回成功标识
                    return sendWithRetry(request, false);
                }
            }
            throw e;
        }
    }

    /**
     * Send HTTP request with the given paramters.
     *
     * @param url            The URL to send the request to.
     * @param headers        Additional headers to send with the request.
     * @param data           Json data to post with the request
     * @param connectTimeout Timeout in milliseconds
     * @param socketTimeout  Socket timeout in milliseconds
     * @return HTTP response.
     */
    public static Response2 postJson(String url, HashMap<String, String> headers, JSONObject data, int
            connectTimeout, int socketTimeout) throws RequestException {

        return postJsonWithRetry(url, headers, data, connectTimeout, socketTimeout, true);
    }

    /**
     * Same retry rule as sendWithRetry: one extra attempt, only after a retryable error and a
     * successful DNS mode switch.
     */
    public static Response2 postJsonWithRetry(String url, HashMap<String, String> headers, JSONObject data, int
            connectTimeout, int socketTimeout, boolean allowRetry) throws RequestException {

        try {
            return getClient().postJson(url, headers, data, connectTimeout, socketTimeout);
        } catch (RequestException e) {
            if (!allowRetry) {
                throw e;
            } else if (e.isRetryable()) {
                if (getClient().switchDnsMode(url)) {
                    return postJsonWithRetry(url, headers, data, connectTimeout, socketTimeout, false);
                }
            }
            throw e;
        }
    }

    /**
     * Builds a new FetchClient on every call. State set by init survives because appContext is
     * static in BaseClient.
     */
    private static BaseClient getClient() {
        return new FetchClient();
    }

    /**
     * 初始化http对象及dns服务
     *
     * @param context        应用上下文
     * @param defaultDomains 域名
     */
    public static void init(final Context context, final String defaultDomains) {
        
    	// switchDnsMode reads the context stored here, and that context is null until this runs.
    	getClient().init(context, defaultDomains);
    }
}

/*
 * Implements the transport on top of FetchUrl: doRequest maps method codes 0 and 1 to GET and
 * POST, builds a UrlRequest with the prepared body, optionally attaches an HttpDns resolution for
 * the URL, and fetches. Non-success status codes and every exception raised inside are funneled
 * through toRequestException, so callers only see RequestException codes. DNS setup and mode
 * switching are delegated to HttpDnsHelper, using the Context that BaseClient.init stored.
 */
package com.netease.mcount.network;

import com.netease.mcount.network.HttpRequest.Callback2;
import com.netease.mcount.network.HttpRequests.RequestException;
import com.netease.mcount.network.HttpRequests.Response2;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlException;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.HashMap;

/**
 * 采用Fetch库的http请求
 */
public class FetchClient extends BaseClient {

    /**
     * UrlException codes 1 to 6 and 9 keep their value, matching the codes
     * RequestException.describe has text for. Any other UrlException code, and any other exception
     * type, become 12. Example: a UrlException with code 7 turns into code 12 carrying its getMsg
     * text.
     */
    private static RequestException toRequestException(Exception e) {
        if (!(e instanceof UrlException)) {
            return new RequestException(12, e.getMessage());
        }

        UrlException ue = (UrlException) e;
        int c;

        switch (ue.getCode()) {
        case 1:
            c = 1;
            break;
        case 2:
            c = 2;
            break;
        case 3:
            c = 3;
            break;
        case 4:
            c = 4;
            break;
        case 5:
            c = 5;
            break;
        case 6:
            c = 6;
            break;
        case 9:
            c = 9;
            break;
        default:
	        c = 12;
            break;
        }
        return new RequestException(c, ue.getMsg());
    }

    /**
     * Copies status, body and headers by reference into the SDK's own response type.
     */
    private static Response2 toResponse(UrlResponse response) {
        Response2 resp = new Response2();
        resp.statusCode = response.code;
        resp.content = response.content;
        resp.headers = response.headers;
        return resp;
    }

    @Override
    protected Response2 doRequest(int method,
            String url,
            HashMap<String, String> headers,
            byte[] body,
            int connectTimeout,
            int socketTimeout,
            Callback2 callback, boolean useHttpDns)
            throws RequestException {
        try {
            UrlMethod m;
            if (method == 0) {
                m = UrlMethod.GET;
            } else if (method == 1) {
                m = UrlMethod.POST;
            } else {
                // This exception is thrown inside the try, so the catch below rewraps it: it
                // reaches the caller as code 12 with the message 'Error Code: 5' set by the
                // RequestException constructor.
                throw new RequestException(5, method + " is not a valid request method");
            }
            UrlRequest urlRequest = new UrlRequest(m, url, headers, null, null, connectTimeout, socketTimeout)
                    .addPostDataBytes(body);
            
            // Attach the HttpDns resolve result
            if(useHttpDns) {
            	// A null result, which HttpDnsHelper returns when HttpDns is absent, leaves the
            	// request on normal DNS.
            	ResolveDnsResult rdResult = HttpDnsHelper.resolveDns(url);
            	if(null != rdResult) {
            		urlRequest.setResolveDnsResult(rdResult);
            	}
            }
            
            UrlResponse resp = FetchUrl.fetchUrl(urlRequest);
            // Only codes accepted by UrlResponse.isCodeOK produce a response. Anything else throws
            // code 12, which the catch below passes through toRequestException, yielding 12 again.
            if (UrlResponse.isCodeOK(resp.code)) {
                return toResponse(resp);
            } else {
                throw new RequestException(12, "response code != 200 or 201");
            }
        } catch (Exception e) {
            // Every failure is converted here, including the RequestExceptions thrown above.
            throw toRequestException(e);
        }
    }

    @Override
    protected void initDns(String defaultDomains) {

        HttpDnsHelper.initHttpDns(appContext, defaultDomains);
    }

    @Override
    public boolean switchDnsMode(String url) {
        
        return HttpDnsHelper.switchDnsMode(appContext, url);
    }
}

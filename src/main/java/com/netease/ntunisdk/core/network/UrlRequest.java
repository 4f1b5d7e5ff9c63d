/*
 * Describes one HTTP request: the constructors append encoded query parameters to the URL and keep
 * the body both as a string and as UTF-8 bytes, which the add methods keep in step. Fields are
 * package-private so UrlClient reads them directly when fetching. An attached ResolveDnsResult is
 * passed along to the native fetch and replaces the URL shown by toString, and an XSignHandler can
 * sign the request from its headers, URL and string body.
 */
package com.netease.ntunisdk.core.network;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UrlRequest
{
	protected ResolveDnsResult resolveDnsResult = null;

    UrlMethod method;
    String url;
    HashMap<String, String> headers;
    ArrayList<KeyValuePair> params;
    String postDataString;
    byte[] postData;
    int connectTimeout;
    int socketTimeout;

    public UrlRequest(UrlMethod method,
                      String url,
                      HashMap<String, String> headers,
                      ArrayList<KeyValuePair> params,
                      String postDataString,
                      int connectTimeout,
                      int socketTimeout) {
        this.method = method;
        this.headers = headers;
        this.params = params;

        if (this.params != null && !this.params.isEmpty())
        {
            // Uses & when the URL already has a query, so a?x=1 plus y=2 gives a?x=1&y=2;
            // otherwise it starts one with ?.
            final String QUERY_STR_SEP = (url.contains("?") ? "&" : "?");
            url += QUERY_STR_SEP + Utils.encodeQs(this.params);
        }

        this.url = url;
        this.postDataString = postDataString;
        this.postData = stringToBytes(postDataString);

        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
    }

    public UrlRequest(UrlMethod method,
                      String url,
                      HashMap<String, String> headers,
                      ArrayList<KeyValuePair> params,
                      ArrayList<KeyValuePair> postParams) {
        // Post pairs are form-encoded with UTF-8, and the default timeouts from NetConst are used.
        this(method, url, headers, params,
                Utils.encodeQs(postParams, "UTF-8"),
                NetConst.NETWORK_CONNECTION_TIMEOUT, NetConst.NETWORK_SOCKET_TIMEOUT);
    }

    public UrlRequest(UrlMethod method,
			  String url,
			  HashMap<String , String> headers,
              ArrayList<KeyValuePair> params,
              JSONObject postParams) {
    	// A null JSON body becomes a null string and so null bytes.
    	this(method, url, headers, params, postParams != null ? postParams.toString() : null, NetConst.NETWORK_CONNECTION_TIMEOUT, NetConst.NETWORK_SOCKET_TIMEOUT);
    }

    private static String bytesToString(byte[] bytes) {
        String string = null;

		if (bytes != null) {
			try {
				string = new String(bytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {

			}
		}
        return string;
    }

    private static byte[] stringToBytes(String postData) {
    	byte[] data = null;
		try {
			// An empty or null string yields null bytes, so no body is stored.
			if (!TextUtils.isEmpty(postData)) {
                data = postData.getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
            return null;
		}
		return data;
    }

    public UrlRequest addPostDataBytes(byte[] postData) {
        this.postData = postData;
        // Keeps the string copy in step so handleXSign and toString see the same body; null bytes
        // give a null string.
        postDataString = bytesToString(postData);
        return this;
    }

    public UrlRequest addPostDataString(String postData) {
    	postDataString = postData;
        this.postData = stringToBytes(postData);
        return this;
    }

    public void handleXSign(XSignHandler xsignHandler) {

        // Passes the live headers map, so anything the handler puts there goes out with the
        // request; the body string used is whichever was set last.
        if (xsignHandler != null) {
            xsignHandler.handleXSign(headers, url, postDataString);
        }
    }

	public UrlRequest setResolveDnsResult(ResolveDnsResult resolveDnsResult)
    {
        this.resolveDnsResult = resolveDnsResult;
        return this;
    }

    public interface XSignHandler {
    	public void handleXSign(HashMap<String, String> headers,
    							String requestUrl,
                                String postData);
    }

    @Override
	public String toString() {
        String urlShow = this.url;

        if (resolveDnsResult != null && !TextUtils.isEmpty(this.resolveDnsResult.url)) {
            urlShow = this.resolveDnsResult.url;
        }

        return method.methodName + " Url:" + urlShow + "\nData:" + (postData != null ? new String(postData) : null);
    }
}

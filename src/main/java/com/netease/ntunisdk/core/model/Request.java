/*
 * Base for a single synchronous HTTP API call that yields a parsed result of type T. Subclasses
 * supply the URL, method, headers and query pairs, plus either key-value data or a JSON body
 * chosen by isJSON, and parse the UrlResponse. fetch runs prepareFetch first, builds a UrlRequest,
 * attaches any DNS result and signing handler, sends it through FetchUrl, and maps UrlException
 * and UnsupportedEncodingException to ApiNetworkException.
 */
package com.netease.ntunisdk.core.model;

import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlException;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class Request<T> {
    // 请求的URL
    public abstract String getUrl();

    // 请求的method
    public abstract UrlMethod getMethod();

    // 请求的Heders
    public abstract HashMap<String, String> createHeaders();

    // 请求构建Query
    public abstract ArrayList<KeyValuePair> createQueries();

    // 请求构建Data
    public ArrayList<KeyValuePair> createData(){
        return new ArrayList<>();
    }
    public JSONObject createJSONData(){
        // This null body is what fetch passes to UrlRequest when isJSON returns true and a
        // subclass has not overridden this method.
        return null;
    }

    //判断Data是否使用json格式,false:键值对形式,true:参数以JSON形式传递,包括所有String/Int类型
    public boolean isJSON(){
        return false;
    }

    // 创建真实的XSignHandler，以处理强化接口的sign相关。子类按需override即可
    // 简单请求无需关注此函数
    protected UrlRequest.XSignHandler createXSignHandler(){
        return null;
    };

    protected ApiError getNetWorkError() {
        // Code 10004 matches what ServerCode.covertApiErrorCode returns for server code 10002;
        // fetch wraps this error for both caught exception types.
        return new ApiError(10004, null);
    }

    // 请求真正执行之前，子类做些请求构建前的准备
    public abstract void prepareFetch();

    // 解析响应结果，如果成功则返回解析得到的业务数据，失败直接抛出异常
    public abstract T parseResponse(UrlResponse response);

    protected ResolveDnsResult resolveDnsResult = null;

    /**
     * Returns this for chaining; the value is handed to each UrlRequest built in fetch, and null
     * is passed through as is.
     */
    public Request setResolveDnsResult(ResolveDnsResult resolveDnsResult){
        this.resolveDnsResult = resolveDnsResult;
        return this;
    }

    // 请求同步执行，返回解析的业务数据
    public T fetch() {
        T result;
        try {
            // Runs before any of the create and get methods, so subclasses can set up the state
            // those methods read.
            prepareFetch();

            UrlRequest request;
            if (isJSON()){
                request = new UrlRequest(getMethod(), getUrl(),
                        createHeaders(),
                        createQueries(),
                        createJSONData()
                );
            }else {
                request = new UrlRequest(getMethod(), getUrl(),
                        createHeaders(),
                        createQueries(),
                        createData()
                );
            }
            request.setResolveDnsResult(resolveDnsResult);

            UrlRequest.XSignHandler xSignHandler = createXSignHandler();
            if (xSignHandler != null) {
                // Applied after the request is fully built and the DNS result set, and skipped
                // when createXSignHandler returns null, as the default does.
                request.handleXSign(xSignHandler);
            }
            UrlResponse urlResponse = FetchUrl.fetchUrl(request);
            result = parseResponse(urlResponse);
        } catch (UrlException e) { // 网络异常
            // Only these two exception types are converted; any runtime exception from
            // parseResponse or the create methods propagates unchanged.
            throw new ApiCallException.ApiNetworkException(getNetWorkError());
        } catch (UnsupportedEncodingException e) {
            throw new ApiCallException.ApiNetworkException(getNetWorkError());
        }
        return result;
    }



}

/*
 * Uploads batches of stored events as a signed JSON POST to the client log path under the shared
 * base URL. setEvents stores the list and calls send at once. send builds the body from the events
 * and env, adds headers carrying the transaction ids and a signature made with the log key over
 * the serialized body, then checks both the HTTP status and the reply's code field. gameId and
 * logKey are read from agent properties at construction. If either is empty, send logs and returns
 * an empty object without any network call. Failures leave as ApiCallException through
 * sneakyThrow, undeclared by send or setEvents.
 */
package com.netease.mcount.upload;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.clientlog.ClientLogHost;
import com.netease.mcount.device.MCountUtils;
import com.netease.mcount.network.HttpRequest;
import com.netease.mcount.network.HttpRequests;
import com.netease.mcount.report.EventRecord;
import com.netease.mcount.upload.base.BaseRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUploadRequest extends BaseRequest {

    private List<EventRecord> events;

    private String gameId;
    private String logKey;

    public EventUploadRequest(Context context, String appKey, String subAppKey) {
        super(context, appKey, subAppKey);

        // Read once here, so later property changes do not reach an existing request.
        gameId = ClientLogAgent.getInst().getPropStr("JF_GAMEID");
        logKey = ClientLogAgent.getInst().getPropStr("JF_LOG_KEY");
    }

    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        String transId = ClientLogAgent.getInst().getTransId();
        String uniTransactionId = ClientLogAgent.getInst().getUniTransactionId();
        // X-TASK-ID is added only when transId is non-empty; transId t1 with uni id u1 gives
        // transid=t1,uni_transaction_id=u1, and the uni id is inserted even when empty.
        if (!TextUtils.isEmpty(transId)) {
            headers.put("X-TASK-ID", String.format("transid=%s,uni_transaction_id=%s", transId, uniTransactionId));
        }
        return headers;
    }

    @Override
    protected String getPath() {
        // Yields /client/sdk/clientlog_batch, which send appends to the base URL.
        return String.format("/%s/sdk/clientlog_batch", "client");
    }

    @Override
    protected int getMethod() {
        // POST with a JSON body
        return 1;
    }

    /**
     * Setting and sending are one step. The result of send is discarded, so a failed upload shows
     * only as a thrown ApiCallException.
     */
    public void setEvents(List<EventRecord> events) {
        this.events = events;
        send();
    }

    @Override
    protected JSONObject buildBody() {
        JSONObject json = new JSONObject();
        JSONArray eventsArr = EventRecord.toJsonArray(events, env);
        // With no events the body stays an empty object without gameid or data, and send still
        // signs and posts it.
        if (eventsArr.length() >= 1) {
            MCountUtils.logDebug(appKey, subAppKey, "postEvents : size = " + eventsArr.length() + "; events = " + eventsArr);
            try {
                json.put("gameid", gameId);
                json.put("data", eventsArr);
            } catch (JSONException e) {
                MCountUtils.logException(e);
            }
        }
        return json;
    }

    @Override
    protected JSONObject send() {
        if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(logKey)) {
            StringBuffer sb = new StringBuffer();
            final String baseUrl = ClientLogHost.getInstance().getBaseUrl();
            String strUrl = sb.append(baseUrl).append(getPath()).toString();
            try {
                HttpRequests.Response2 resp;
                if (getMethod() == 0) {
                    MCountUtils.logDebug(appKey, subAppKey, "fetch: " + strUrl);
                    resp =
                            HttpRequests.send(
                                    new HttpRequest(getMethod(), strUrl, null, buildParams())
                                            .setConnectTimeout(30000)
                                            .setReadTimeout(30000));
                } else {
                    // The body is built once, and the same object is signed as its toString and
                    // then passed to postJson.
                    JSONObject body = buildBody();
                    HashMap<String, String> headers = buildHeaders();
                    headers.put("Gas3-Clientlog-Signature", MCountUtils.computeSignature(logKey, body.toString()));
                    MCountUtils.logDebug(appKey, subAppKey, "fetch: " + strUrl + "\n" + body);
                    resp = HttpRequests.postJson(strUrl, headers, body, 30000, 30000);
                }
                MCountUtils.logDebug(appKey, subAppKey, "fetch resp: " + new String(resp.content));
                // Success needs both an HTTP success status and a code of 200 in the reply; HTTP
                // 200 with code 403 and status denied throws 'code:403, status:denied'.
                if (MCountUtils.isSuccessStatus(resp.statusCode)) {
                    JSONObject json = new JSONObject(new String(resp.content));
                    // A reply without an integer code makes getInt throw, and the general clause
                    // below wraps that into an ApiCallException.
                    int code = json.getInt("code");
                    if (code != 200) {
                        String status = json.optString("status");
                        throw new ApiCallException(String.format("code:%s, status:%s", code, status));
                    }
                    return json;
                } else {
                    throw new ApiCallException();
                }
            } catch (ApiCallException e) {
                throw sneakyThrow(e);
            } catch (HttpRequests.RequestException e) {
                throw sneakyThrow(new ApiCallException(e.describe()));
            } catch (Exception e) {
                throw sneakyThrow(new ApiCallException(e.getMessage()));
            }

        } else {
            MCountUtils.logDebug(appKey, subAppKey, "mGameId or mJfLogKey is isEmpty, ignore this request.");
            return new JSONObject();
        }


    }

    // Rethrows the exception without declaring it in the method signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler
        // treats that branch as ending.
        throw (T) thrown;
    }
}

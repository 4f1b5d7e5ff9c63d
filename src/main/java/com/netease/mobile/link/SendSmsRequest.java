/*
 * Builds the parameters for the send_sms endpoint, carrying the account identity, scene, mobile
 * number, send type and use type. parseBody returns an UpdateResponse whose masked field holds the
 * reply's "msg" string. This is the same masked field that CheckRealNameCallback compares against
 * the session's linked mobile.
 */
package com.netease.mobile.link;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SendSmsRequest extends BaseRequest {
    public final String hostId;
    public final String mobileNum;
    public final String roleId;
    public final int sendType;
    public final String token;
    public final int useType;
    public final String userId;
    public final String scene;

    public SendSmsRequest(ApiConfig.AccountIdentity accountIdentity, String scene, String mobileNum, int sendType, int useType) {
        super(1, "/api/bind_mobile/v3/client/send_sms");
        this.scene = scene;
        this.mobileNum = mobileNum;
        this.sendType = sendType;
        this.useType = useType;
        this.userId = accountIdentity.userId;
        this.token = accountIdentity.token;
        this.roleId = accountIdentity.roleId;
        this.hostId = accountIdentity.hostId;
    }

    @Override
    public final Object parseBody(JSONObject json) {
        UpdateResponse updateResponse = new UpdateResponse();
        json.optInt("code");
        // The code is read and discarded. msg becomes masked, or an empty string when the key is
        // absent.
        updateResponse.masked = json.optString("msg");
        return updateResponse;
    }

    @Override
    public final ArrayList<ParamItem> extraParams() {
        // Unlike the update request, mobile_num is added every time. Send type and use type go out
        // as decimal strings.
        ArrayList<ParamItem> params = new ArrayList<>();
        params.add(new RequestParam("user_id", this.userId));
        params.add(new RequestParam("scene", this.scene));
        params.add(new RequestParam("mobile_num", this.mobileNum));
        params.add(new RequestParam("token", this.token));
        params.add(new RequestParam("send_type", this.sendType + ""));
        params.add(new RequestParam("use_type", this.useType + ""));
        // Role and host are added only as a pair, and only when both are non-empty.
        if (!TextUtils.isEmpty(this.roleId) && !TextUtils.isEmpty(this.hostId)) {
            params.add(new RequestParam("role_id", this.roleId));
            params.add(new RequestParam("host_id", this.hostId));
        }
        return params;
    }
}

/*
 * Request to the update_bound_games endpoint, built from an account identity, an update ticket and
 * a scene. The SMS code and history mobile are set afterwards and are sent only when they are not
 * empty.
 */
package com.netease.mobile.link;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public final class UpdateBoundGamesRequest extends BaseRequest {
    public final String hostId;
    public String historyMobile;
    public final String roleId;
    public final String scene;
    public String smsCode;
    public final String token;
    public final String updateTicket;
    public final String userId;

    public UpdateBoundGamesRequest(ApiConfig.AccountIdentity accountIdentity, String str, String str2) {
        // Method code 1 and the endpoint path are passed to BaseRequest.
        super(1, "/api/bind_mobile/v3/client/update_bound_games");
        this.scene = str2;
        this.userId = accountIdentity.userId;
        this.token = accountIdentity.token;
        this.roleId = accountIdentity.roleId;
        this.hostId = accountIdentity.hostId;
        this.updateTicket = str;
    }

    @Override
    public final Object parseBody(JSONObject jSONObject) {
        UpdateResponse updateResponse = new UpdateResponse();
        jSONObject.optInt("code");
        // The reply's msg text is returned in masked.
        updateResponse.masked = jSONObject.optString("msg");
        return updateResponse;
    }

    public final UpdateBoundGamesRequest setHistoryMobile(String str) {
        // Returns this so the call can be chained onto the constructor.
        this.historyMobile = str;
        return this;
    }

    @Override
    public final ArrayList<ParamItem> extraParams() {
        ArrayList<ParamItem> arrayList = new ArrayList<>();
        arrayList.add(new RequestParam("user_id", this.userId));
        arrayList.add(new RequestParam("scene", this.scene));
        arrayList.add(new RequestParam("token", this.token));
        if (!TextUtils.isEmpty(this.smsCode)) {
            arrayList.add(new RequestParam("sms_code", this.smsCode));
        }
        if (!TextUtils.isEmpty(this.historyMobile)) {
            arrayList.add(new RequestParam("history_mobile_num", this.historyMobile));
        }
        // Role and host are sent together or not at all: if either is empty, both are left out.
        if (!(TextUtils.isEmpty(this.roleId) || TextUtils.isEmpty(this.hostId))) {
            arrayList.add(new RequestParam("role_id", this.roleId));
            arrayList.add(new RequestParam("host_id", this.hostId));
        }
        // Like user_id, scene and token, update_ticket is always added, whatever its value.
        arrayList.add(new RequestParam("update_ticket", this.updateTicket));
        return arrayList;
    }
}

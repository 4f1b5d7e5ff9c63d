/*
 * Builds a request to the bound-mobile check endpoint from an account identity, a scene and a
 * mobile number, and turns the reply's msg text into an UpdateResponse. The identity fields are
 * copied at construction, so changing the config fields afterwards doesn't change this request.
 */
package com.netease.mobile.link;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CheckBoundMobileRequest extends BaseRequest {

    public final String userId;
    public final String token;
    public final String roleId;
    public final String hostId;
    public final String scene;
    public final String mobileNum;

    public CheckBoundMobileRequest(ApiConfig.AccountIdentity config, String scene, String mobileNum) {
        super(1, "/api/bind_mobile/v3/client/check_bound_mobile");

        this.userId = config.userId;
        this.token = config.token;
        this.roleId = config.roleId;
        this.hostId = config.hostId;

        this.scene = scene;
        this.mobileNum = mobileNum;
    }

    @Override
    public final Object parseBody(JSONObject json) {
        UpdateResponse response = new UpdateResponse();
        // The code is read but discarded; only msg is kept, in the masked field, and it is an
        // empty string when the key is absent.
        json.optInt("code");
        response.masked = json.optString("msg");
        return response;
    }

    @Override
    public final ArrayList<ParamItem> extraParams() {
        final ArrayList<ParamItem> params = new ArrayList<ParamItem>();

        params.add(new RequestParam("user_id", userId));
        params.add(new RequestParam("scene", scene));
        params.add(new RequestParam("token", token));
        params.add(new RequestParam("mobile_num", mobileNum));
        // role_id and host_id are sent only as a pair. If either is null or empty, neither is
        // added and the request carries four parameters.
        if (!TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(hostId)) {
            params.add(new RequestParam("role_id", roleId));
            params.add(new RequestParam("host_id", hostId));
        }

        return params;
    }
}

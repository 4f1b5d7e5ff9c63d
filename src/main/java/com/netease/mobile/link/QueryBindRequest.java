/*
 * Builds the query for a user's mobile binding status from an account identity and a scene, and
 * reads the reply into a QueryBindResult. The identity fields are copied into final fields at
 * construction, so later changes to the identity object are not seen. extraParams turns those
 * fields into request parameters.
 */
package com.netease.mobile.link;

import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 查询绑定状态接口
 */
public final class QueryBindRequest extends BaseRequest {

    public final String roleId;
    public final String hostId;
    public final String userId;
    public final String ticket;
    public final boolean needReverify;
    public final String scene;
    public final String forceUpdateTicket;

    public QueryBindRequest(ApiConfig.AccountIdentity identity, String scene) {
        super(0, "/api/bind_mobile/v3/client/query_v2");
        this.scene = scene;
        this.userId = identity.userId;
        this.needReverify = identity.needReverify;
        this.ticket = identity.ticket;
        this.roleId = identity.roleId;
        this.hostId = identity.hostId;
        this.forceUpdateTicket = identity.forceUpdateTicket;
    }

    @Override
    public final Object parseBody(JSONObject root) {
        final QueryBindResult bindResult = new QueryBindResult();

        root.optInt("code");
        bindResult.maskBoundMobileNum = root.optString("mask_bound_mobile_num");
        bindResult.maskHistoryMobileNum = root.optString("mask_history_mobile_num");
        // When a key is missing, optInt gives 0 and optString gives an empty string, so each
        // result field has a value.
        bindResult.loginType = root.optInt("login_type");
        bindResult.needReverifyBoundMobile = root.optInt("need_reverify_bound_mobile");
        bindResult.token = root.optString("token");
        bindResult.userBindStatus = root.optInt("user_bind_status");

        return bindResult;
    }

    @Override
    public final ArrayList<ParamItem> extraParams() {
        final ArrayList<ParamItem> params = new ArrayList<>();
        // user_id	STRING	M	游戏端用户user_id
        params.add(new RequestParam("user_id", userId));
        // scene	STRING	O	在调用该接口的场景
        params.add(new RequestParam("scene", scene));
        // ticket	STRING	O	游戏用户身份信息
        if (needReverify) {
            params.add(new RequestParam("ticket", ticket));
        } else {
            // 该字段需要多写一步 base64 操作
            final String chateau = Base64.encodeToString(ticket.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            params.add(new RequestParam("chl_verify_str", chateau));
        }
        // Sent only when the value is non-empty.
        if (!TextUtils.isEmpty(forceUpdateTicket)) {
            params.add(new RequestParam("forceupdate_ticket", forceUpdateTicket));
        }
        // Role and host are sent together or not at all, and both must be non-empty to be sent.
        if (!(TextUtils.isEmpty(roleId) || TextUtils.isEmpty(hostId))) {
            params.add(new RequestParam("role_id", roleId));
            params.add(new RequestParam("host_id", hostId));
        }
        return params;
    }
}

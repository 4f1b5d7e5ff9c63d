/*
 * Builds the parameters for the bind-mobile update endpoint and parses its JSON reply into a
 * BindUpdateResponse. The constructor takes the user, token, role, host and force-update ticket
 * from the account identity, and the scene and sub-flow from the page type. A caller then picks a
 * binding mode with withMobileAndSmsCode or withYdToken, or by setting bindType directly.
 * extraParams sends only the fields that this mode uses.
 */
package com.netease.mobile.link;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public final class BindMobileUpdateRequest extends BaseRequest {
    public int bindType;
    public String faceToken;
    public String forceUpdateTicket;
    public final String hostId;
    public final String roleId;
    public final String scene;
    public String smsCode;
    public int subFlow;
    public String token;
    public final String userId;
    public String prevMobileNum;
    public String mobileNum;
    public String ydBusinessId;
    public String ydToken;
    public String ydAccessToken;

    /**
     * The sub-flow is worked out once, here, from the page type and the current LinkSession state.
     * A later change to the session's linked mobile does not update it; only setSubFlowType
     * replaces it.
     */
    public BindMobileUpdateRequest(ApiConfig.AccountIdentity accountIdentity, PageType flowType) {
        super(1, "/api/bind_mobile/v3/client/update");
        this.scene = flowType.scene;
        this.subFlow = getSubFlowType(flowType);
        this.userId = accountIdentity.userId;
        this.token = accountIdentity.token;
        this.roleId = accountIdentity.roleId;
        this.hostId = accountIdentity.hostId;
        this.forceUpdateTicket = accountIdentity.forceUpdateTicket;
    }

    /**
     * Overrides whatever sub-flow the constructor derived with 2. It affects the request only if
     * it is called before extraParams builds the parameters.
     */
    public final void setSubFlowType() {
        Logger2.debug("MobileLink", "setSubFlowType: " + String.valueOf(2));
        this.subFlow = 2;
    }

    /**
     * This maps by ordinal, so reordering the PageType constants changes the result. Ordinals 2, 4
     * and 9 give 3. Ordinal 3 gives 1 without a linked mobile, else 2. Ordinals 5 to 7 give 3 with
     * a linked mobile, else 1. Ordinal 8 gives 2, and all others give 1.
     */
    public static int getSubFlowType(PageType flowType) {
        int i;
        switch (flowType.ordinal()) {
            case 2:
            case 4:
            case 9:
                i = 3;
                break;
            case 3:
                i = LinkSession.getInstance().isLinkMobileEmpty() ? 1 : 2;
                break;
            case 5:
            case 6:
            case 7:
                i = !LinkSession.getInstance().isLinkMobileEmpty() ? 3 : 1;
                break;
            case 8:
                i = 2;
                break;
            default:
                i = 1;
                break;
        }
        Logger2.debug("MobileLink", "getSubFlowType: " + flowType + " " + String.valueOf(i));
        return i;
    }

    /**
     * Selects bind type 2. Of all the branches in extraParams, only this one sends both mobile_num
     * and sms_code.
     */
    public final BindMobileUpdateRequest withMobileAndSmsCode(String mobile, String code) {
        this.bindType = 2;
        this.mobileNum = mobile;
        this.smsCode = code;
        return this;
    }

    /**
     * Selects bind type 1, which sends the three yd values and no mobile number or SMS code.
     */
    public final BindMobileUpdateRequest withYdToken(String businessId, String token, String accessToken) {
        this.bindType = 1;
        this.ydBusinessId = businessId;
        this.ydToken = token;
        this.ydAccessToken = accessToken;
        return this;
    }

    /**
     * code and msg are read but discarded. Missing keys give an empty string or 0 through
     * optString and optInt, so an absent update_ticket becomes an empty string rather than null.
     */
    @Override
    public final Object parseBody(JSONObject json) {
        BindUpdateResponse bindUpdateResponse = new BindUpdateResponse();
        json.optInt("code");
        json.optString("msg");
        bindUpdateResponse.maskBoundMobileNum = json.optString("mask_bound_mobile_num");
        bindUpdateResponse.needGuideUpdate = json.optInt("need_guide_update");
        bindUpdateResponse.verifyType = json.optInt("verify_type");
        bindUpdateResponse.uniqueHistoryMaskMobileNum = json.optString("unique_history_mask_mobile_num");
        bindUpdateResponse.updateTicket = json.optString("update_ticket");
        return bindUpdateResponse;
    }

    @Override
    public final ArrayList<ParamItem> extraParams() {
        ArrayList<ParamItem> params = new ArrayList<>();
        params.add(new RequestParam("user_id", this.userId));
        params.add(new RequestParam("scene", this.scene));
        params.add(new RequestParam("sub_flow", String.valueOf(this.subFlow)));
        params.add(new RequestParam("token", this.token));
        if (!TextUtils.isEmpty(this.prevMobileNum)) {
            params.add(new RequestParam("prev_mobile_num", this.prevMobileNum));
        }
        if (!TextUtils.isEmpty(this.forceUpdateTicket)) {
            params.add(new RequestParam("forceupdate_ticket", this.forceUpdateTicket));
        }
        params.add(new RequestParam("bind_type", String.valueOf(this.bindType)));
        // Types 4 and 5 send an SMS code without a number, and type 7 sends face_token. Any other
        // type matches no branch; for example, the 6 set by BindUpdateClickListener adds no
        // credential beyond prev_mobile_num.
        if (1 == this.bindType) {
            params.add(new RequestParam("yd_token", this.ydToken));
            params.add(new RequestParam("yd_business_id", this.ydBusinessId));
            params.add(new RequestParam("yd_access_token", this.ydAccessToken));
        } else if (4 == this.bindType || 5 == this.bindType) {
            params.add(new RequestParam("sms_code", this.smsCode));
        } else if (2 == this.bindType) {
            params.add(new RequestParam("mobile_num", this.mobileNum));
            params.add(new RequestParam("sms_code", this.smsCode));
        } else if (7 == this.bindType) {
            params.add(new RequestParam("face_token", this.faceToken));
        }
        // Role and host are sent only as a pair. If either one is empty, neither is added.
        if (!TextUtils.isEmpty(this.roleId) && !TextUtils.isEmpty(this.hostId)) {
            params.add(new RequestParam("role_id", this.roleId));
            params.add(new RequestParam("host_id", this.hostId));
        }
        return params;
    }
}

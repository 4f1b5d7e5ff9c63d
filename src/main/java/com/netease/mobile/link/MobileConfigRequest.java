/*
 * Describes the mobile-binding config request and turns its JSON reply into a ConfigResponse. The
 * country code list and its hash are cached through the session's data store. When the reply
 * carries country_codes, both are saved; when it does not, the cached copies are read back.
 * extraParams sends the hash the caller passed in, if there is one.
 */
package com.netease.mobile.link;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取一键登录配置接口
 */
public final class MobileConfigRequest extends BaseRequest {

    public final String countryHash;

    public MobileConfigRequest(final String countryHash) {
        super(0, "/api/bind_mobile/v3/client/config");
        this.countryHash = countryHash;
    }

    @Override
    public final Object parseBody(JSONObject root) {
        final ConfigResponse response = new ConfigResponse();

        root.optInt("code");
        root.optString("msg");
        response.status = root.optInt("use_yd_sdk");
        // verify_type defaults to 1 when absent. PageRouter checks for a level of exactly 2 when
        // it chooses BindMobilePage over UpdateVerifyPage.
        response.level = root.optInt("verify_type", 1);
        // Flags arrive as integers and only exactly 1 counts as true, so a missing field or a
        // value of 2 gives false.
        response.smsEnabled = root.optInt("role_upgrade") == 1;
        response.hasPairs = root.optInt("allow_oversea") == 1;
        // 解析区号列表
        response.pairs = new ArrayList<>();
        final JSONObject countryCodes = root.optJSONObject("country_codes");
        if (countryCodes != null) {
            // 从接口返回中读取
            final JSONArray list = countryCodes.optJSONArray("list");
            ConfigResponse.parsePairs(list, response.pairs);
            // 保存
            response.serviceUrl = countryCodes.optString("hash");
            // The hash goes into serviceUrl and is cached together with the raw list text. A
            // missing list is cached as an empty string.
            LinkSession.getInstance().getDataStore().putValue("country_codes_hash_key", response.serviceUrl);
            LinkSession.getInstance().getDataStore().putValue("country_codes_key", (list != null) ? list.toString() : "");
        } else {
            // 从本地缓存加载
            try {
                response.serviceUrl = LinkSession.getInstance().getDataStore().getValue("country_codes_hash_key");
                ConfigResponse.parsePairs(new JSONArray(LinkSession.getInstance().getDataStore().getValue("country_codes_key")), response.pairs);
            } catch (JSONException e) {
                response.serviceUrl = null;
                response.pairs = null;
                Logger2.printException(e);
            }
        }
        final JSONObject ydConfig = root.optJSONObject("yd_config");
        // Carriers are added only when parseGuideLink returns non-null, and each is keyed by its
        // own key field. guideLinks stays unset when yd_config is absent.
        if (ydConfig != null) {
            response.guideLinks = new HashMap<>();
            final ConfigResponse.GuideLink chinaTelecom = response.parseGuideLink("china_telecom", ydConfig);
            if (chinaTelecom != null) {
                response.guideLinks.put(chinaTelecom.key, chinaTelecom);
            }
            final ConfigResponse.GuideLink chinaMobile = response.parseGuideLink("china_mobile", ydConfig);
            if (chinaMobile != null) {
                response.guideLinks.put(chinaMobile.key, chinaMobile);
            }
            final ConfigResponse.GuideLink chinaUnicom = response.parseGuideLink("china_unicom", ydConfig);
            if (chinaUnicom != null) {
                response.guideLinks.put(chinaUnicom.key, chinaUnicom);
            }
        }

        return response;
    }

    @Override
    public final ArrayList<ParamItem> extraParams() {
        final ArrayList<ParamItem> params = new ArrayList<>();
        // A null or empty hash sends no parameter at all.
        if (!TextUtils.isEmpty(countryHash)) {
            params.add(new RequestParam("country_codes_hash", countryHash));
        }
        return params;
    }
}

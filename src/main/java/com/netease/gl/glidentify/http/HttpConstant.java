/*
 * Builds the URLs that the identity flow calls. Each endpoint getter joins a host from
 * getUrlPrefix with a fixed API path. The host is hostOverride when setHost gave one; otherwise
 * DEBUG, set through setDebug, picks the debug or the release host. getUrlLog uses the same
 * override but ignores DEBUG. getAppealUrl builds a web link from DEBUG and the current
 * GLIdentifyProfile values, so those values must be set before it is called. All state is static
 * and shared by every caller.
 */
package com.netease.gl.glidentify.http;

import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

public class HttpConstant {

    /**
     * This is read each time a URL is built and nothing is cached, so a change through setDebug
     * affects only URLs built after it.
     */
    public static boolean DEBUG;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * When set, the identity server and the log collector are reached at this host instead (a
     * stand-in server); null keeps the hosts below.
     */
    private static String hostOverride;

    public static void setHost(String host) {
        hostOverride = host;
    }

    // URL
    private static final String URL_HOST_DEBUG = "https://identify-dev.api.example";
    private static final String URL_HOST_RELEASE = "https://identify.api.example";

    private static final String URL_LOG = "https://log-collector.api.example";
    private static final String URL_INIT = "/v1/certification/sdk/bio-detect/init/v2";
    private static final String URL_CHECK = "/v1/certification/sdk/bio-detect/check/v2";

    private static final String URL_VERIFY_ID = "/v1/certification/sdk/real-name-history/check";
    private static final String URL_REAL_NAME_INFO = "/v1/certification/sdk/real-name-history/info/v2";
    private static final String URL_TOKEN_AWARDED = "/v1/certification/auth/game/token/uni-sdk/awarded";
    private static final String URL_NOS_TOKEN = "/v1/certification/sdk/nos/awarded";
    private static final String URL_SEND_SMS = "/v1/certification/sdk/sms/send";
    private static final String URL_VERIFY_SMS = "/v1/certification/sdk/sms/verify";
    private static final String URL_SCENE_ACTION_CHECK = "/v1/certification/sdk/user-action-scene/check";
    private static final String URL_VALIDATE = "/v1/certification/sdk/faceRecognition/faceValidate/v2";
    private static final String URL_CHANNEL_STRATEGY = "/v1/certification/sdk/channel-strategy/info";

    private static final String URL_CONFIG_LIST = "/v1/certification/open/static/config-list";
    
    private static final String WEB_APPEAL_DEBUG_URL = "https://appeal.portal.example/ds/ulinks/test/?action=accountBox&ulinkIdentifyAppeal=true&utm_term=";
    private static final String WEB_APPEAL_RELEASE_URL = "https://appeal.portal.example/ds/ulinks/?action=accountBox&ulinkIdentifyAppeal=true&utm_term=";
    
    //疑似成年人申诉
    public static final String WEB_SUSPICION_CUSTOMER_SERVICE_URL = "https://support.portal.example/games/faq.html?paper_id=4594";
    //普通客服咨询
    public static final String WEB_COMMON_CUSTOMER_SERVICE_URL = "https://support.portal.example/games/subques.html?stype=5360";
    
    public static String getAppealUrl() {
        // Only the UNI_SDK source gets the sdk utm_term value; every other source, including a
        // null one, gets the game value.
        String append = GLIdentifyProfile.getSource() == Source.UNI_SDK ? "wyds_dl_underage_dssdk" : "wyds_dl_underage_game";
        // Profile values are appended as they are, with no encoding. getBusinessType() must be
        // non-null, or this line throws NullPointerException.
        return (DEBUG ? WEB_APPEAL_DEBUG_URL : WEB_APPEAL_RELEASE_URL) + append + "&account="+ GLIdentifyProfile.getAccount() +"&gameCode="+ GLIdentifyProfile.getAppKey() +"&business="+ GLIdentifyProfile.getBusinessType().getValue();
    }

    /**
     * The override replaces the log URL entirely, with no path appended. DEBUG has no effect on
     * this URL.
     */
    public static String getUrlLog() {
        if (hostOverride != null) {
            return hostOverride;
        }
        return URL_LOG;
    }

    public static String getUrlInit() {
        return getUrlPrefix() + URL_INIT;
    }

    public static String getUrlCheck() {
        return getUrlPrefix() + URL_CHECK;
    }

    public static String getUrlVerifyID() {
        return getUrlPrefix() + URL_VERIFY_ID;
    }

    public static String getUrlRealNameInfo() {
        return getUrlPrefix() + URL_REAL_NAME_INFO;
    }

    public static String getUrlAwardedToken() {
        return getUrlPrefix() + URL_TOKEN_AWARDED;
    }

    public static String getUrlNosToken() {
        return getUrlPrefix() + URL_NOS_TOKEN;
    }

    public static String getUrlSendSms() {
        return getUrlPrefix() + URL_SEND_SMS;
    }

    public static String getUrlVerifySms() {
        return getUrlPrefix() + URL_VERIFY_SMS;
    }

    public static String getUrlSceneActionCheck() {
        return getUrlPrefix() + URL_SCENE_ACTION_CHECK;
    }

    public static String getUrlValidate() {
        return getUrlPrefix() + URL_VALIDATE;
    }

    public static String getUrlChannelStrategy() {
        return getUrlPrefix() + URL_CHANNEL_STRATEGY;
    }

    public static String getUrlConfigList() {
        return getUrlPrefix() + URL_CONFIG_LIST;
    }

    /**
     * Every endpoint getter uses this prefix. For example, with no override and DEBUG true,
     * getUrlCheck returns the debug host followed by /v1/certification/sdk/bio-detect/check/v2.
     */
    private static String getUrlPrefix() {
        if (hostOverride != null) {
            return hostOverride;
        }
        return DEBUG ? URL_HOST_DEBUG : URL_HOST_RELEASE;
    }
}

/*
 * Collects the literal key strings for request parameters (ApiArgs) and response fields
 * (ApiResults) of the SDK service interface, plus small integer codes for app mode, login style
 * and channel home style. Both nested key classes hold only compile-time String constants that
 * callers reach by class name, such as ApiConsts.ApiArgs.USER_ID. The only logic is in
 * AppMode.get, which renders a debug flag as a numeric string, and ChannelHomeStyle.isLargeStyle,
 * which tests one style value. The whole class is marked deprecated.
 */
package com.netease.ntunisdk.core.model;

/**
 * sdk service端接口字段定义
 */
@Deprecated
public class ApiConsts {

    /**
     * 参数
     */
    public final class ApiArgs {

        /**
         * Each constant's value is the literal key string, and it often differs from the Java
         * name, so match against the string value rather than the name when lining these up with a
         * payload.
         */
        public static final String CV = "cv";
        public static final String GV = "gv";
        public static final String GV_ID = "gv_id";

        /**
         * DEVICE_UUID uses the key "uuid", while DEVICE_ID further down uses "device_id", so these
         * are two distinct parameters.
         */
        public static final String DEVICE_TYPE = "device_type";
        public static final String DEVICE_UUID = "uuid";
        /**
         * CHANNEL_LOGIN's key is "login_bind", which does not follow the constant name.
         */
        public static final String CHANNEL_LOGIN = "login_bind";

        /**
         * USER_ID and ACCOUNT_TOKEN are separate keys from ACCESS_TOKEN and the generic TOKEN
         * below, and each maps to its own parameter name.
         */
        public static final String USER_ID = "user_id";
        public static final String ACCOUNT_TOKEN = "account_token";

        public static final String ACCESS_TOKEN = "access_token";

        /**
         * AUTH_CODE and AUTH_CREDENTIAL are two distinct keys; renaming one string does not affect
         * the other.
         */
        public static final String AUTH_CODE = "auth_code";
        public static final String AUTH_CREDENTIAL = "auth_credential";

        public static final String APP_CHANNEL = "app_channel";
        public static final String GAME_ID = "game_id";
        public static final String SWITCH_ACCOUNT = "switch_account";

        /**
         * SDK_LANGUAGE sends the short key "lang" and PASSWORD the key "passwd", so changing
         * either string changes the parameter name itself, not just the Java constant.
         */
        public static final String SDK_LANGUAGE = "lang";
        public static final String OPEN_ID = "openid";
        public static final String PASSWORD = "passwd";
        public static final String REAL_NAME = "realname";
        public static final String MOBILE_NUM = "mobile_num";

        public static final String TIME_ZONE = "time_zone";

        public static final String GOODS_ID = "goods_id";
        public static final String PRICE = "price";

        public static final String DEVICE_BRAND = "device_brand";
        public static final String DEVICE_MODEL = "device_model";

        public static final String TOKEN = "token";

        public static final String CONSENT_URL = "consent_url";
        public static final String ORIGIN_USER_ID = "origin_user_id";
        public static final String BIND_USER_ID = "bind_user_id";
        public static final String BIND_USER_TOKEN = "bind_user_token";
        public static final String SUPPORT_ACCOUNT_TYPES = "support_account_types";
        public static final String EMAIL = "email";

        /**
         * DEVICE_NAME, SYSTEM_NAME and SYSTEM_VERSION sit beside DEVICE_BRAND and DEVICE_MODEL
         * above as separate device description keys.
         */
        public static final String API_BIND = "api_bind";
        public static final String DEVICE_NAME = "device_name";
        public static final String SYSTEM_NAME = "system_name";
        public static final String SYSTEM_VERSION = "system_version";
        /**
         * LOGIN_TYPE uses the bare key "type", the same string as ApiResults.TYPE, so the login
         * meaning exists only in the Java name.
         */
        public static final String LOGIN_TYPE = "type";
        public static final String GAME_ORDER_ID = "game_order_id";
        public static final String GAME_ORDER_INFO = "game_order_info";

        public static final String ERROR_CODE = "error_code";
        public static final String PAY_METHOD = "pay_method";
        public static final String LINE_GAME_VER = "line_game_ver";

        /**
         * AUTO_LOGIN here and QUICK_LOGIN_ENABLE below are independent flags with their own keys.
         */
        public static final String AUTO_LOGIN = "auto_login";

        public static final String SCENE = "scene";
        public static final String ACCOUNT = "account";
        public static final String ACCOUNT_TYPE = "account_type";
        /**
         * Both keys keep the "mcount_" prefix that the constant names also use.
         */
        public static final String MCOUNT_APP_KEY = "mcount_app_key";
        public static final String MCOUNT_TRANSACTION_ID = "mcount_transaction_id";

        /**
         * LOGIN has the key "login", the same string as ApiResults.LOGIN.
         */
        public static final String LOGIN = "login";

        public static final String CI = "ci";
        public static final String UN = "un";
        public static final String TIME_OFFSET = "time_offset";

        public static final String CURRENCY = "currency";

        public static final String LINE_VER = "line_ver";
        public static final String QUERY = "query";
        public static final String ORDERS = "orders";

        /**
         * QUICK_LOGIN_ENABLE has the same key string as ApiResults.QUICK_LOGIN_ENABLE, so one
         * field name serves both the parameter and the result.
         */
        public static final String QUICK_LOGIN_ENABLE = "quick_login_enable";

        public static final String OP_TYPE = "op_type";

        public static final String VERIFY_CODE = "verify_code";

        public static final String COUNTRY_CODE = "country_code";
        /**
         * COUNTRY_CODES_HASH also appears in ApiResults with the identical string, next to
         * ApiResults.COUNTRY_CODES.
         */
        public static final String COUNTRY_CODES_HASH = "country_codes_hash";

        /**
         * VERSION is "version" here and in ApiResults.
         */
        public static final String VERSION = "version";

        public static final String ISO_CODE = "iso_code";
        public static final String BIRTHDAY = "birthday";

        public static final String GOODS_COUNT = "goods_count";
        public static final String GOODS_NAME = "goods_name";

        /**
         * LOGIN_CODE has the same key string as ApiResults.LOGIN_CODE.
         */
        public static final String LOGIN_CODE = "login_code";
        public static final String ROLE_ID = "role_id";
        public static final String ROLE_INFO = "role_info";

        /**
         * DEVICE_ID's key "device_id" is distinct from DEVICE_UUID's "uuid" above.
         */
        public static final String DEVICE_ID = "device_id";

        public static final String WRITABLE = "writable";
        /**
         * ID_NUM and ID_REGION are separate keys from REAL_NAME above.
         */
        public static final String ID_NUM = "id_num";
        public static final String ID_REGION = "id_region";

        /**
         * DEBUG_MODE has the same key string as ApiResults.DEBUG_MODE.
         */
        public static final String DEBUG_MODE = "debug_mode";
        public static final String ID_TOKEN = "id_token";
        public static final String CP = "cp";
        public static final String BIND_USER = "bind_user";

        public static final String CODE = "code";
        public static final String DMM_TOKEN = "dmm_token";
        /**
         * REFRESH and UID use their plain lowercase names as keys.
         */
        public static final String REFRESH = "refresh";
        public static final String UID = "uid";

    }

    /**
     * 返回值
     */
    public static final class ApiResults {


        /**
         * Response field keys; several share their string with ApiArgs constants (VERSION,
         * QUICK_LOGIN_ENABLE, LOGIN, LOGIN_CODE, ACCOUNT, ACCOUNT_TYPE, DEBUG_MODE,
         * COUNTRY_CODES_HASH), so those keys agree only because the values are equal.
         */
        public static final String VERSION = "version";
        public static final String USER_ID = "user_id";
        public static final String TOKEN = "token";
        public static final String GUEST = "guest";
        public static final String API_TYPE = "api_type";
        public static final String UNABLE_PROMPT = "unable_prompt";
        /**
         * ALERT_TYPE, PERSISTENCE and ALERT_MSG are three independent keys, grouped here only by
         * position.
         */
        public static final String ALERT_TYPE = "alert_type";
        public static final String PERSISTENCE = "persistence";
        public static final String ALERT_MSG = "alert_msg";
        public static final String QUICK_LOGIN = "quick_login";
        public static final String QUICK_LOGIN_ENABLE = "quick_login_enable";

        public static final String DEVICE= "device";
        /**
         * LOGIN_TOKEN ("login_token") is a different key from TOKEN ("token") above.
         */
        public static final String LOGIN_TOKEN = "login_token";
        public static final String  BIND_USER_DESCRIPTION = "bind_user_description";
        public static final String  SWITCH_ACCOUNT_DESCRIPTION = "switch_account_description";
        public static final String  BIND_TEXT = "bind_text";
        public static final String LOGIN_PAGE_STYLE = "login_page_style";
        public static final String  BACKGROUND = "background";
        public static final String  ICON = "icon";
        public static final String  BOUND_ACCOUNT_TYPES = "bound_account_types";
        /**
         * BOUND_ACCOUNT_TYPES, BOUND_ACCOUNTS and BOUND_ACCOUNT_IDS differ only by suffix; a typo
         * here would silently select another field.
         */
        public static final String  BOUND_ACCOUNTS = "bound_accounts";
        public static final String  BOUND_ACCOUNT_IDS = "bound_account_ids";
        public static final String  NOTIFY_GUEST_BIND = "notify_guest_bind";
        public static final String USER_CENTER = "user_center";
        public static final String ENTRANCE = "entrance";
        public static final String URL = "url";
        public static final String HELP_URL = "help_url";
        public static final String SHOW_HOST = "show_host";
        public static final String LOAD_USER_CONFIRM = "load_user_confirm";
        public static final String CHANNEL_ICON = "channel_icon";
        /**
         * ICON_SMALL maps to the bare key "small", unlike ICON_URL, ICON_PRESSED and
         * ICON_DISABLED, which carry an "icon_" prefix.
         */
        public static final String ICON_SMALL = "small";
        public static final String JSBRIDGE_WHITELIST = "jsbridge_whitelist";
        /**
         * URL_SCHEME_WHITELIST's key is "urlscheme_whitelist", with no separator between url and
         * scheme, unlike the constant name.
         */
        public static final String URL_SCHEME_WHITELIST = "urlscheme_whitelist";
        public static final String HOST = "host";
        public static final String FORCE_SHOW = "force_show";
        public static final String MINOR_STATUS = "minor_status";
        public static final String AGREEMENT = "agreement";
        public static final String PROTOCOLS = "protocols";

        public static final String API_LOGOUT = "api_logout";

        public static final String MOBILE = "mobile";
        public static final String TEXT = "text";
        public static final String LOGIN_URL = "login_url";
        public static final String OPEN_METHOD = "open_method";
        public static final String KEY = "key";
        public static final String COLOR = "color";
        public static final String DOMAINS = "domains";

        /**
         * REALNAME_TYPE's key joins "realname" as one word, matching ApiArgs.REAL_NAME's
         * "realname".
         */
        public static final String REALNAME_TYPE = "realname_type";
        public static final String NEEDED = "needed";
        public static final String GUIDE_TEXT = "guide_text";

        public static final String NICKNAME = "nickname";
        public static final String CONFIRM_MESSAGE = "confirm_message";
        public static final String UNBIND_ACCOUNT = "unbind_account";
        public static final String LINE = "line";
        public static final String SWITCH_OTHER_ACCOUNTS = "switch_other_accounts";
        public static final String SWITCH_RECENT_ACCOUNTS = "switch_recent_accounts";
        public static final String ROLE = "role";
        public static final String RESTORE_TYPE = "restore_type";
        public static final String MIGRATE_CODE = "migrate_code";
        public static final String OWNERSHIP_CONFIRM = "ownership_confirm";

        /**
         * LOGIN_PRIORITY and LOGIN_STYLE are response keys; the integer codes in LoginStyle below
         * are separate constants and are not tied to these strings in this class.
         */
        public static final String LOGIN_PRIORITY = "login_priority";
        public static final String LOGIN_STYLE = "login_style";

        public static final String COUNTRY_CODES = "country_codes";
        public static final String COUNTRY_CODES_HASH = "country_codes_hash";
        /**
         * TYPE is the bare key "type", identical to ApiArgs.LOGIN_TYPE.
         */
        public static final String TYPE = "type";

        public static final String NAME = "name";
        public static final String ICON_URL = "icon_url";
        public static final String ICON_PRESSED = "icon_pressed";
        public static final String ICON_DISABLED = "icon_disabled";
        public static final String PRIORITY = "priority";
        public static final String ENABLE = "enable";


        public static final String SECURITY_EMAIL = "security_email";
        public static final String VERIFY_URL = "verify_url";
        /**
         * CODE, STATUS and MSG are generic single-word keys, CODE matching ApiArgs.CODE.
         */
        public static final String CODE = "code";
        public static final String STATUS = "status";
        public static final String MSG = "msg";

        public static final String TWITTER = "twitter";

        public static final String GOOGLE = "google";

        public static final String FACEBOOK = "facebook";


        public static final String GAME_CONFIG = "game_config";


        public static final String PERMISSIONS = "permissions";
        public static final String REDIRECT_URL = "redirect_url";
        public static final String USER = "user";

        /**
         * Three age keys sharing the "age_" prefix.
         */
        public static final String AGE_STATUS = "age_status";
        public static final String AGE_LEVEL = "age_level";
        public static final String AGE_TIPS = "age_tips";


        public static final String INTRO_URL = "intro_url";

        /**
         * ID and IDS differ by one letter and name separate fields.
         */
        public static final String ID = "id";
        public static final String IDS = "ids";
        public static final String VERIFY_STATUS = "verify_status";

        public static final String LOGIN="login";
        public static final String LOGIN_CODE = "login_code";

        public static final String UNKNOWN_BIND_GUIDE="unknown_bind_guide";

        public static final String WECHAT="wechat";

        public static final String QQ="qq";

        public static final String EXPIRE="expire";

        public static final String RULES_DETAIL= "rules_detail";

        public static final String ALLOW_OVERSEA = "agreement";
        public static final String NEED_AAS = "need_aas";

        /**
         * SDK_TOKEN ("sdk_token") is yet another token key, distinct from TOKEN and LOGIN_TOKEN.
         */
        public static final String SDK_TOKEN="sdk_token";

        public static final String ACCOUNT = "account";
        public static final String ACCOUNT_TYPE = "account_type";
        public static final String DEBUG_MODE = "debug_mode";
        public static final String IS_NEW = "is_new";
        public static final String SERVER_LIST = "server_list";
        public static final String TAB = "tab";
        public static final String name = "name";

    }

    /**
     * SDK应用模式
     */
    public static class AppMode {
        /**
         * Numeric app mode codes; get below turns them into strings.
         */
        public static final int RELEASE = 0;
        public static final int DEBUG = 1;

        /**
         * String concatenation yields "1" when debug is true and "0" when false, so the result is
         * always one of those two strings.
         */
        public static String get(boolean debug) {
            return "" + (debug ? DEBUG : RELEASE);
        }
    }

    /**
     * 登录方式
     */
    public static class LoginStyle {
        /**
         * Login style codes 1 and 2; no constant is defined for 0.
         */
        public static final int LOGIN_DEFAULT = 1;
        public static final int LOGIN_CHANNEL = 2;
    }

    /**
     * Home style codes with a single test helper.
     */
    public static class ChannelHomeStyle {

        public static final int HOME_STYLE_NORMAL = 1;
        public static final int HOME_STYLE_LARGE = 2;

        /**
         * Only the exact value 2 counts as large; 1 and any undefined value, such as 0 or 3,
         * return false.
         */
        public static boolean isLargeStyle(int homeStyle){
            return homeStyle == HOME_STYLE_LARGE;
        }
    }
}

/*
 * Holds server-side error codes and maps them to the SDK's own interface error codes. The
 * predicate methods each test one code, and covertApiErrorCode combines them with direct
 * comparisons to pick a client code, falling back to 10001.
 */
package com.netease.ntunisdk.core.model;

public class ServerCode {
    protected static final long serialVersionUID = -4535825185648137466L;

    protected static final int ERR_LOGOUT = 100; //需要登出
    protected static final int ERR_BIND_FAILED = 101; //绑定失败
    protected static final int ERR_EXTERNAL = 102; //第三方请求失败
    protected static final int ERR_LOGIN_CONFLICT = 104;//登录冲突
    protected static final int ERR_EXTERNAL_TOKEN_EXPIRED = 106;//第三方token过期
    protected static final int ERR_QUICK_LOGIN_ACCOUNT_CHANGED = 107;
    protected static final int ERR_QUICK_LOGIN_DISABLE = 108;
    /**
     * Public, unlike most codes here, so code outside the package and outside subclasses can read
     * it directly.
     */
    public static final int ERR_RECEIPT = 1001;

    protected static final int ERR_PARAMS = 1000; //参数错误
    public static final int ERR_SECOND_VERIFY = 4000; //需要二次校验

    protected static final int ERR_ROLE_EXIST = 2006; //角色已存在
    protected static final int ERR_GAME_NOT_EXISTS = 2001;
    protected static final int ERR_DEVICE_ID_EXPIRED = 2002;
    protected static final int ERR_ROLE_NULL = 2003;

    protected static final int ERR_ACCOUNT_CHANGED = 2007;

    protected static final int ERR_NEW_ACCOUNT_NO_LOGIN = 2008;
    protected static final int ERR_SERVER = 5000; //服务器问题
    protected static final int ERR_DELETE_ACCOUNT = 3101;

    /**
     * Returns true only for 2002, the ERR_DEVICE_ID_EXPIRED code.
     */
    public static boolean isDeviceValid(int code) {
        return code == ERR_DEVICE_ID_EXPIRED;
    }

    public static boolean isDeleteAccount(int code) {
        return code == ERR_DELETE_ACCOUNT;
    }

    //是否需要登出
    public static boolean isLogout(int code) {
        return code == ERR_LOGOUT;
    }

    //是否登录冲突
    public static boolean isLoginConflict(int code){
        return code == ERR_LOGIN_CONFLICT;
    }

    // 将服务端错误码转换为接口错误码，未匹配时返回 10001
    public static int covertApiErrorCode(int serverCode){
        // Example: 2003 maps to 10008, both 100 and 2002 map to 10005, 3101 maps to 10009, and an
        // unlisted code such as 2006 stays 10001.
        int outCode = 10001;
        // 10002 is compared as a literal and becomes 10004. Every tested code is distinct, so the
        // branch order does not change the result.
        if (serverCode == 10002){
            outCode = 10004;
        }else if (serverCode == ERR_EXTERNAL
                || serverCode == ERR_SERVER
                || serverCode == ERR_EXTERNAL_TOKEN_EXPIRED
                || serverCode == ERR_PARAMS){
            outCode = 10002;
        }else if(serverCode == ERR_ROLE_NULL){
            outCode = 10008;
        }else if (isLogout(serverCode)
                || isDeviceValid(serverCode)
                ){
            outCode = 10005;
        }else if (serverCode == ERR_QUICK_LOGIN_ACCOUNT_CHANGED){
            outCode = 10021;
        }else if(serverCode == ERR_QUICK_LOGIN_DISABLE){
            outCode = 10022;
        } else if (serverCode == ERR_DELETE_ACCOUNT) {
            outCode = 10009;
        }
        return outCode;
    }
}

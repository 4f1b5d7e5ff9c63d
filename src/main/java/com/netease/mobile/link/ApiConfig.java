/*
 * Mutable holder of the session's account and link state; getIdentity copies the fields every
 * request needs into a separate object.
 */
package com.netease.mobile.link;

/**
 * The signed-in account of the current link session and what the server said about it.
 */
public final class ApiConfig {
    public String userId;
    public String token;
    public String ticket;
    public boolean isMpayTicket;
    /** 7 = signed in with the mpay account */
    public int loginType = -1;
    /** user_bind_status from query_v2 */
    public int bindStatus;
    public String linkMobile;
    public String inputedLinkMobile;
    public String historyMobile;
    public String ydPhoneType;
    /** number prefetched by one-pass */
    public String ydPreNum;
    public String updateTicket;
    public boolean needReverify;
    public String roleId;
    public String hostId;
    public String forceUpdateTicket;
    public boolean needUpdate;
    /** carrier of the prefetched number: china_mobile, china_unicom or china_telecom */
    public String operator;

    public AccountIdentity getIdentity() {
        // Each call builds a fresh identity from the current fields, so later changes here do not
        // reach an identity already made.
        AccountIdentity identity = new AccountIdentity();
        identity.userId = userId;
        identity.token = token;
        identity.ticket = ticket;
        identity.roleId = roleId;
        identity.hostId = hostId;
        identity.forceUpdateTicket = forceUpdateTicket;
        identity.needReverify = needReverify;
        return identity;
    }

    /**
     * Who is asking: sent with every request.
     */
    public static final class AccountIdentity {
        public String userId;
        public String token;
        public String ticket;
        public String roleId;
        public String hostId;
        public String forceUpdateTicket;
        public boolean needReverify;
    }
}

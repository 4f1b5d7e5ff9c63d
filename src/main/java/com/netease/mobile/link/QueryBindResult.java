/*
 * Plain holder filled from the query_v2 reply, with masked phone numbers, flags and a token.
 */
package com.netease.mobile.link;

/**
 * Reply of query_v2.
 */
public final class QueryBindResult {
    public String maskBoundMobileNum;
    public String maskHistoryMobileNum;
    public int loginType;
    public int needReverifyBoundMobile;
    public String token;
    public int userBindStatus;
}

/*
 * Plain reply holder with a server message string and an integer account status.
 */
package com.netease.mobile.link;

/**
 * Reply of send_sms, check_bound_mobile, update_bound_games and the one-pass prefetch: the
 * server's message (a masked number where there is one) and the account status.
 */
public final class UpdateResponse {
    public String masked;
    public int status;
}

/*
 * Immutable description of the signed-in user, passed into the link flow.
 */
package com.netease.mobile.link;

/**
 * The game's signed-in user; the channel's login JSON serves as the ticket.
 */
public final class UserData {
    public final String uid;
    public final String ticket;
    public final boolean isMpayTicket;
    public final String roleId;
    public final String hostId;
    public final String forceUpdateTicket;

    public UserData(String username, String chlSdkJson, String roleId, String hostId, String forceUpdateTicket) {
        this.uid = username;
        this.ticket = chlSdkJson;
        // Always false for users built by this constructor.
        this.isMpayTicket = false;
        this.roleId = roleId;
        this.hostId = hostId;
        this.forceUpdateTicket = forceUpdateTicket;
    }
}

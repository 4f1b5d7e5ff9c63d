package com.huawei.agconnect.auth;

/** Stands in for an AGConnect auth credential (the games player's sign). */
public class AGConnectAuthCredential {
    final String playerId;

    AGConnectAuthCredential(String playerId) {
        this.playerId = playerId;
    }
}

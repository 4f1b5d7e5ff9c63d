package com.huawei.hms.jos.games.player;

import android.net.Uri;

import com.huawei.hms.core.HmsCore;

/** Stands in for the games player: built from the signed-in account, signed over id and time. */
public class Player {
    private final String playerId;
    private final String signTs;

    public Player() {
        playerId = HmsCore.uid();
        signTs = String.valueOf(System.currentTimeMillis());
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getOpenId() {
        return HmsCore.openId();
    }

    public String getUnionId() {
        return HmsCore.openId();
    }

    public String getAccessToken() {
        return HmsCore.accessToken();
    }

    public String getDisplayName() {
        return HmsCore.displayName();
    }

    public String getSignTs() {
        return signTs;
    }

    public String getPlayerSign() {
        return HmsCore.sign(playerId, signTs);
    }

    public int getLevel() {
        return 1;
    }

    public boolean hasHiResImage() {
        return false;
    }

    public Uri getHiResImageUri() {
        return null;
    }

    public Uri getIconImageUri() {
        return null;
    }
}

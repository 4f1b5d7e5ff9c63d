package com.huawei.hms.jos.games.player;

/** Stands in for the game trial (real-name check) callback. */
public interface GameTrialProcess {
    void onCheckRealNameResult(boolean hasRealName);

    void onTrialTimeout();
}

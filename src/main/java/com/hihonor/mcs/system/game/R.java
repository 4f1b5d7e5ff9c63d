package com.hihonor.mcs.system.game;

/**
 * R
 */
public final class R {
    private R() {
    }
}

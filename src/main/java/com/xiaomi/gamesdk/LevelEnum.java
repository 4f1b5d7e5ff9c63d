/*
 * Boost levels, each carrying the integer 0 to 2 that GameHelper sends as level.
 */
package com.xiaomi.gamesdk;

/**
 * 可加速的级别
 */
public enum LevelEnum {
    LEVEL_NORMAL(0),
    LEVEL_MID(1),
    LEVEL_HIGH(2);

    public int value = 0;

    private LevelEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

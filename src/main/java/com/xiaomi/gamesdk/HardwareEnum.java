/*
 * Hardware types a game can boost, each carrying the integer GameHelper sends as hardware.
 */
package com.xiaomi.gamesdk;

/**
 * 可加速的硬件列表
 */
public enum HardwareEnum {
    CPU(1),
    GPU(2),
    MEM(3),
    IO(4),
    MOBILE(5),
    WIFI(6);

    public int value = 0;

    private HardwareEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Its only value is NORMAL, so every rotation is the unrotated case.
 */
package com.netease.cc.screen_record.codec.encoder;

/** Rotation of the captured picture. */
public enum Rotation {
    NORMAL
}

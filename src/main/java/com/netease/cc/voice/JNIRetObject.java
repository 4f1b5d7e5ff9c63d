/*
 * Its public result field starts non-null and may be overwritten by anyone.
 */
package com.netease.cc.voice;

/**
 * The text result the native voice engine hands back.
 */
public class JNIRetObject {
    public String result = "";
}

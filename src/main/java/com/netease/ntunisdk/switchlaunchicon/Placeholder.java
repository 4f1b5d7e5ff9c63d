package com.netease.ntunisdk.switchlaunchicon;

/**
 * 占位类，无成员。
 */
public final class Placeholder {}

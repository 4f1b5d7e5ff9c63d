/*
 * A single hook the host implements to supply its own device identifier.
 */
package com.netease.gpdd.fcount

/**
 * Supplies the Android ID in place of the system's; null falls back to the system's.
 */
interface AndroidIdOverrider {
    fun getAndroidId(): String?
}

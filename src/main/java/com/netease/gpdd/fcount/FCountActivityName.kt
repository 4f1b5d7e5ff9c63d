/*
 * Lets an activity shape its page-view records; by default views are on and carry no extras.
 */
package com.netease.gpdd.fcount

/**
 * Implemented by an activity to name its page views, turn them off, or add extras to them.
 */
interface FCountActivityName {
    val fCountActivityName: String?

    fun fCountPVEnabled(): Boolean = true

    fun fCountPVExtras(): Map<String, Any>? = null
}

/*
 * Carries a named event with optional parameters, timestamped at construction unless given.
 */
package com.netease.gpdd.fcount.model

data class EventFromUser(
    val name: String,
    val params: Map<String, Any>?,
    val timestamp: Long = System.currentTimeMillis()
)

/*
 * Process-wide holder of the application context; reading it before assignment throws.
 */
package com.netease.gpdd.fcount.util

import android.content.Context

/**
 * The application context, set by the FCount constructor before anything reads it.
 */
object ContextUtil {
    lateinit var app: Context
}

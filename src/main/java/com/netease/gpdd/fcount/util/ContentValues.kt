/*
 * Builds ContentValues from key-value pairs by matching each value to the typed put it needs.
 */
package com.netease.gpdd.fcount.util

import android.content.ContentValues

/**
 * ContentValues holding the given pairs; a value of a type ContentValues cannot hold is an error.
 */
fun contentValuesOf(vararg pairs: Pair<String, Any?>): ContentValues = ContentValues(pairs.size).apply {
    // A repeated key overwrites the earlier pair, since put replaces the value.
    for ((key, value) in pairs) {
        // Only these types are accepted; a Float or Short, for example, falls to else and throws.
        when (value) {
            null -> putNull(key)
            is String -> put(key, value)
            is Int -> put(key, value)
            is Long -> put(key, value)
            is Boolean -> put(key, value)
            is Double -> put(key, value)
            is ByteArray -> put(key, value)
            else -> throw IllegalArgumentException("Illegal value type ${value.javaClass.name} for key \"$key\"")
        }
    }
}

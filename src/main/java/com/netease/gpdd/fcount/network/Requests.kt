/*
 * Sends HTTP POST requests through a native library, loaded once on first use of Requests.
 */
package com.netease.gpdd.fcount.network

import java.io.IOException
import java.io.InputStream

internal object Requests {
    private const val BUFFER_SIZE = 16384
    private const val CHARSET: String = "UTF-8"

    /**
     * The library loads before any call, so the native post binding can resolve.
     */
    init {
        System.loadLibrary("androidmainruns")
    }

    /**
     * The declared exceptions let Java callers catch them as checked exceptions.
     */
    @Throws(InputReadError::class, IOException::class, SecurityException::class)
    external fun post(
        url: String,
        headers: Map<String, String>,
        body: InputStream,
        connectionTimeoutMillis: Int,
        readTimeoutMillis: Int,
    ): Response
}

/*
 * Holds an HTTP reply's status, multi-valued headers and raw body bytes.
 */
package com.netease.gpdd.fcount.network

data class Response(
    val statusCode: Int,
    val statusMessage: String,
    val headers: Map<String, List<String>>,
    val data: ByteArray,
) {
    companion object {
        /**
         * The HTTP OK code, for comparison with statusCode.
         */
        const val STATUS_OK: Int = 200
    }
}

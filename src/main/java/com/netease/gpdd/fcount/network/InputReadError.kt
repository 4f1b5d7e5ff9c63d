package com.netease.gpdd.fcount.network

import java.io.IOException

/**
 * The request body could not be read while it was being sent.
 */
class InputReadError(message: String? = null, cause: Throwable? = null) : IOException(message, cause)

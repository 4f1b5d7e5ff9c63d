/*
 * Describes an event whose parameters are kept as a JSON object string.
 */
package com.netease.gpdd.fcount.model

import org.json.JSONException
import org.json.JSONObject

data class FCountEvent(
    val uuid: String,
    val appKey: String,
    val eventName: String,
    val eventParams: String,
    val originatingTimeStamp: Long?,
) {
    /**
     * Parses eventParams again on every call; malformed text throws JSONException.
     */
    @Throws(JSONException::class)
    fun contentToJson(): JSONObject {
        return JSONObject(eventParams)
    }

}

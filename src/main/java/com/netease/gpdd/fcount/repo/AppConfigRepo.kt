/*
 * Resolves the AppConfig for an appKey by checking an in-memory map, then the ConfigTable row,
 * then a POST to a project_config endpoint, and caches whichever source succeeds in memory. Stored
 * and fetched JSON both go through parseConfigJson, so an "unauthorized" status raises
 * AppKeyExpiredException on either path. An entry in apiOverrides, set by overrideAppKeyApi,
 * replaces the host chosen from the key's bytes.
 */
package com.netease.gpdd.fcount.repo

import android.util.Base64
import android.util.Log
import com.netease.gpdd.fcount.db.ConfigTable
import com.netease.gpdd.fcount.model.AppConfig
import com.netease.gpdd.fcount.network.Requests
import com.netease.gpdd.fcount.util.Logger
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object AppConfigRepo {
    /**
     * Keyed by appKey; entries are never removed here, so a config stays cached for the life of
     * the process.
     */
    private val appKeyConfigs = ConcurrentHashMap<String, AppConfig>()
    private val apiOverrides = ConcurrentHashMap<String, String>()

    /**
     * Returns null both when no row exists and when the stored JSON is malformed or has an unknown
     * status, so either case falls through to the network.
     */
    private suspend fun getFromDb(appKey: String): AppConfig? {
        val dbContent = withContext(Dispatchers.IO) {
            ConfigTable.getAppKeyConfig(appKey)
        }

        return dbContent?.let { parseConfigJson(it) }
    }

    private suspend fun getFromNetwork(appKey: String): AppConfig {
        val data = Base64.decode(appKey, Base64.DEFAULT)
        // Without an override, the first byte of the decoded key selects the default API host
        val api = apiOverrides[appKey]
            ?: when (data[0].toInt()) {
                0x00 -> "https://counter-api.service.example"
                0x01 -> "https://counter-api.intl.example"
                0x10 -> "https://counter-api-regtest.service.example"
                else -> throw IllegalArgumentException("You've got the wrong appKey. Check again.")
            }
        val response = withContext(Dispatchers.IO) {
            Requests.post(
                "$api/sdk/project_config",
                mapOf("X-Auth-Token" to appKey),
                ByteArrayInputStream(ByteArray(0)),
                12000,
                12000
            )
        }
        if (response.statusCode != 200) {
            throw IOException("Server error: ${response.statusCode} ${response.statusMessage}")
        }
        val config = response.data.decodeToString()
        // The stack is captured on the calling thread before launching, so the log tag reflects
        // the caller rather than the IO coroutine.
        if (3 >= Logger.logLevel) {
            val stack = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO) {
                val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                Log.d(tag, "$prefix: " + "config received (${config.length} chars)")
            }
        }
        // A 200 response whose body parses to null still fails here, with the raw body in the
        // message.
        return parseConfigJson(config) ?: throw IOException("unable to handle: $config")
    }

    private fun parseConfigJson(json: String): AppConfig? {
        return try {
            val payload = JSONObject(json)
            val status = payload.getString("status")
            // Only "ok" yields a config; "unauthorized" throws an exception that the JSONException
            // catch does not intercept, and any other status gives null, as do missing fields
            // inside data.
            when (status) {
                "ok" -> {
                    val data = payload.getJSONObject("data")
                    AppConfig(
                        data.getString("proxima_url"),
                        data.getString("proxima_auth_user"),
                        data.getString("proxima_auth_token"),
                        data.getString("project_name"),
                        data.getString("project_secret")
                    )
                }
                "unauthorized" -> {
                    throw AppKeyExpiredException()
                }
                else -> {
                    if (3 >= Logger.logLevel) {
                        val stack = Thread.currentThread().stackTrace
                        FCountScope.launch(Dispatchers.IO) {
                            val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                            Log.d(tag, "$prefix: " + "unknown status $status for $payload")
                        }
                    }
                    null
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    suspend fun getAppConfig(appKey: String): AppConfig {
        // A cache hit skips both DB and network, and the return fromDb inside run leaves
        // getAppConfig directly.
        return appKeyConfigs[appKey] ?: run {
            val fromDb = getFromDb(appKey)
            if (fromDb != null) {
                appKeyConfigs[appKey] = fromDb
                return fromDb
            }

            val config = getFromNetwork(appKey)
            appKeyConfigs[appKey] = config
            config
        }
    }

    fun overrideAppKeyApi(appKey: String, api: String?) {
        // A null, empty or whitespace-only api clears the override, so the host chosen from the
        // key's bytes is used again.
        if (api.isNullOrBlank()) {
            apiOverrides.remove(appKey)
        } else {
            apiOverrides[appKey] = api
        }
    }

    class AppKeyExpiredException: Exception()
}

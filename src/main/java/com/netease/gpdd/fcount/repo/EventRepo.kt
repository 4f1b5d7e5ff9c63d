/*
 * Stores analytics events in a local table and uploads them in batches, one request per app key.
 * enqueue hands an event to a single-threaded database dispatcher. There handleSaveEvent adds
 * device, app and screen fields to the event's JSON, saves it, waits COMPACT_TIME_MILLIS and
 * signals uploadChannel. One uploader coroutine, on its own single-thread dispatcher, waits for
 * that signal and waits again; if reporting is enabled and no fatal database error has occurred,
 * it drains the table page by page through sendEvents, which posts gzipped JSON. Because the
 * channel is conflated, a burst of signals collapses into one upload pass.
 */
package com.netease.gpdd.fcount.repo

import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import com.netease.gpdd.fcount.AndroidIdOverrider
import com.netease.gpdd.fcount.db.EventTable
import com.netease.gpdd.fcount.model.FCountEvent
import com.netease.gpdd.fcount.network.Requests
import com.netease.gpdd.fcount.util.ContextUtil
import com.netease.gpdd.fcount.util.DeviceId
import com.netease.gpdd.fcount.util.Logger
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * As an object, its init runs on first access to any member, which starts the uploader and
 * schedules the first upload pass.
 */
object EventRepo {
    /**
     * A saved event normally waits through two of these delays: 10 s before handleSaveEvent
     * signals, and 10 s after the uploader receives that signal.
     */
    internal const val COMPACT_TIME_MILLIS = 10000L
    const val KEY_OAID = "__oaid"
    private const val KEY_ANDROID_ID = "__device_id"

    /**
     * Each dispatcher has exactly one thread, so saves run one at a time and upload passes run one
     * at a time, independently of each other.
     */
    private val dbDispatcher by lazy { Executors.newFixedThreadPool(1).asCoroutineDispatcher() }
    private val uploadDispatcher by lazy { Executors.newFixedThreadPool(1).asCoroutineDispatcher() }

    /**
     * CONFLATED keeps at most one pending signal: send never suspends, and several sends before a
     * receive wake the uploader only once.
     */
    internal val uploadChannel: Channel<Unit> by lazy {
        Channel<Unit>(Channel.CONFLATED)
    }

    /**
     * Can be replaced only until androidId is first read; after that androidIdFetcherUsed is true
     * and later assignments are ignored.
     */
    var androidIdFetcher: AndroidIdOverrider? = null
        set(value) {
            if (!androidIdFetcherUsed) {
                synchronized(androidIdFetcherLock) {
                    if (!androidIdFetcherUsed) {
                        field = value
                    }
                }
            }
        }

    /**
     * Written under KEY_OAID only when an event's own params hold no string under that key.
     */
    var defaultOaid: String? = null

    /**
     * Set when removing uploaded events from the table fails; once it is true, the uploader skips
     * every later pass.
     */
    internal var fatalError = false

    internal var androidIdFetcherUsed = false

    /**
     * A change from false to true sends an upload signal, so events saved while reporting was
     * disabled get uploaded; setting true while it is already true sends nothing.
     */
    var reportToServerEnabled = false
        set(value) {
            val originValue = field
            field = value
            if (value && !originValue) {
                //triggered enabler
                FCountScope.launch(dbDispatcher) {
                    uploadChannel.send(Unit)
                }
            }
        }

    private val abis by lazy {
        Build.SUPPORTED_ABIS.filterNotNull().joinToString(",")
    }

    internal val androidIdFetcherLock = Object()
    /**
     * Evaluated once, on the first saved event. A set fetcher is used once and cleared under the
     * lock; with no fetcher, or when it yields null, the OS value is used.
     */
    private val androidId: String by lazy {
        if (3 >= Logger.logLevel) {
            // the stack is captured here so the log tag names the calling site
            val stack = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO) {
                val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                Log.d(tag, "$prefix: ANDROID_ID is being accessed")
            }
        }

        synchronized(androidIdFetcherLock) {
            androidIdFetcher.also {
                androidIdFetcher = null
                androidIdFetcherUsed = true
            }
        }?.getAndroidId() ?: acquireAndroidIdFromOS()
    }

    /**
     * Returns an empty string when the OS setting is absent.
     */
    internal fun acquireAndroidIdFromOS(): String {
        return Settings.Secure.getString(
            ContextUtil.app.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: ""
    }

    /**
     * The host app's versionCode and versionName, read once; falls back to 0 and "unknown" when no
     * package info is returned.
     */
    private val versionCodeToVersionName by lazy {
        val appContext = ContextUtil.app
        @Suppress("DEPRECATION")
        appContext.packageManager.getPackageInfo(
            appContext.packageName,
            PackageManager.GET_GIDS
        )?.let {
            it.versionCode to it.versionName
        } ?: (0 to "unknown")
    }

    /**
     * The initial signal makes the uploader attempt a pass COMPACT_TIME_MILLIS after first use,
     * which covers events already in the table.
     */
    init {
        startUploader()
        FCountScope.launch(uploadDispatcher) {
            uploadChannel.send(Unit)
        }
    }


    /**
     * Drains the table a page at a time, sending each page grouped by app key. It returns on a
     * null or empty page, after a page in which any group failed, or when removing sent events
     * fails; events that were not sent stay in the table for a later signal.
     */
    internal suspend fun handleRequestEvent() {
        do {
            val events = withContext(dbDispatcher) { EventTable.page } ?: return
            if (events.isEmpty()) {
                if (4 >= Logger.logLevel) {
                    val stack = Thread.currentThread().stackTrace
                    FCountScope.launch(Dispatchers.IO) {
                        val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                        Log.i(tag, "$prefix: no more events")
                    }
                }
                return
            }

            // Example: a page with events for keys A, A, B gives {A: [e1, e2], B: [e3]}, so each
            // key is sent once with its own config.
            val eventGroupByAppKey = mutableMapOf<String, MutableList<FCountEvent>>()
            for (event in events) {
                val appKey = event.appKey
                if (eventGroupByAppKey.containsKey(appKey)) {
                    eventGroupByAppKey[appKey]!!.add(event)
                } else {
                    eventGroupByAppKey[appKey] = mutableListOf(event)
                }
            }

            var networkError = false
            // Every group in the page is tried even after one fails; networkError only decides
            // whether another page is read.
            eventGroupByAppKey.forEach { (appKey, eventList) ->
                try {
                    val appConfig = AppConfigRepo.getAppConfig(appKey)
                    val success =
                        sendEvents(
                            appConfig.proximaUrl,
                            appConfig.proximaUser,
                            appConfig.proximaToken,
                            appConfig.projectName,
                            appConfig.projectSecret,
                            eventList
                        )
                    if (success) {
                        if (EventTable.remove(eventList).not()) {
                            //database error
                            fatalError = true
                            // forEach is inline, so this return leaves handleRequestEvent itself
                            // and skips the remaining groups and pages.
                            return
                        }
                    }
                    // A non-200 answer keeps the events and ends the loop after this page, so they
                    // are retried on a later signal rather than in a tight loop.
                    networkError = networkError || success.not()
                } catch (e: AppConfigRepo.AppKeyExpiredException) {
                    if (Logger.logLevel <= 3) {
                        e.printStackTrace()
                    }
                    // An expired app key drops its events without sending them.
                    EventTable.remove(eventList)
                } catch (e: IOException) {
                    if (Logger.logLevel <= 3) {
                        e.printStackTrace()
                    }
                    // An IOException reaching here keeps the group's events and stops after this
                    // page.
                    networkError = true
                }
            }

            if (networkError) {
                return
            }
        } while (true)
    }

    /**
     * Runs on dbDispatcher. The fixed fields overwrite caller keys of the same name, except the
     * OAID, which is kept when it is already a string.
     */
    internal suspend fun handleSaveEvent(event: FCountEvent) {
        val androidContext = ContextUtil.app

        val displayMetrics = androidContext.resources.displayMetrics
        // Physical size in 160-dpi units. Example: width 1080 px at xdpi 440 gives 1080 * 160 /
        // 440 = 392.7, stored as 393. max(1.0f, ...) keeps a zero or negative dpi out of the
        // divisor.
        val actualSizePxWidth =
            (displayMetrics.widthPixels * DisplayMetrics.DENSITY_DEFAULT / max(
                1.0f,
                displayMetrics.xdpi
            )).roundToInt()

        val actualSizePxHeight =
            (displayMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / max(
                1.0f,
                displayMetrics.ydpi
            )).roundToInt()

        val locale = Locale.getDefault().toString()
        val operator = run {
            // A null operator or a failed cast is written as JSON null; an empty operator string
            // is kept as it is.
            val tm = androidContext.getSystemService("phone") as? TelephonyManager
            tm?.simOperator
        }
        val contentJson =
            JSONObject(event.eventParams).apply {
                put("source", "app")
                // Falls back to the save time when the event carries no originating timestamp.
                put("timestamp", event.originatingTimeStamp ?: System.currentTimeMillis())
                put("unique_id", event.uuid)
                put("__system_type", "Android")
                put("__system_version", Build.VERSION.SDK_INT.toString())
                put("__app_version_code", versionCodeToVersionName.first)
                put(KEY_ANDROID_ID, androidId)
                put("event", event.eventName)
                // A non-string value under KEY_OAID counts as missing and is replaced when
                // defaultOaid is set.
                val oaidInPayload = opt(KEY_OAID) as? String
                if (defaultOaid != null && oaidInPayload == null) {
                    put(KEY_OAID, defaultOaid)
                }
                put("__bundle_id", JSONObject.NULL)
                put("__package_name", androidContext.packageName)
                put("__app_version", versionCodeToVersionName.second)
                put("__jailbroken", JSONObject.NULL)
                put("__installation_id", DeviceId.installId)
                put("__brand", Build.BRAND ?: JSONObject.NULL)
                put("__manufacturer", Build.MANUFACTURER ?: JSONObject.NULL)
                put("__model", Build.MODEL ?: JSONObject.NULL)
                put("__product", Build.PRODUCT ?: JSONObject.NULL)
                put("__rom", Build.DISPLAY ?: JSONObject.NULL)
                put("__abi", abis)
                put("__resolution", "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}")
                put(
                    "__screen_size",
                    "${actualSizePxWidth}x${actualSizePxHeight}"
                )
                put("__screen_dpi", displayMetrics.densityDpi.toString())
                put("__locale", locale)
                put("__operator", operator ?: JSONObject.NULL)

            }.toString()

        // The stored copy carries the enriched JSON in place of the caller's params.
        EventTable.add(event.copy(eventParams = contentJson))

        // delay suspends without holding the single database thread, so other saves can run
        // meanwhile.
        delay(COMPACT_TIME_MILLIS)
        uploadChannel.send(Unit)
    }

    /**
     * Posts one batch for one app key and reports whether the server answered 200. IOException and
     * SecurityException from the request become false; other exceptions propagate to the caller.
     */
    private fun sendEvents(
        logHubApi: String,
        logHubAuth: String,
        logHubToken: String,
        projectName: String,
        projectSecret: String,
        eventList: List<FCountEvent>
    ): Boolean {
        // Each event's JSON gains the project name and secret before the array is encoded to
        // bytes.
        val body =
            JSONArray().apply {
                for (event in eventList) {
                    put(
                        event.contentToJson().apply {
                            put("project", projectName)
                            put("secret", projectSecret)
                        }
                    )
                }
            }.toString().toByteArray()
        val byteArrayOutputStream =
            ByteArrayOutputStream().apply {
                // use closes the gzip stream, which writes the gzip trailer; reading the buffer
                // before the close would give incomplete data.
                GZIPOutputStream(this).use {
                    it.write(body)
                }
            }
        val compressBody = byteArrayOutputStream.toByteArray()

        // Content-Encoding says identity, while X-Content-Encoding carries gzip, so the
        // compression is declared only through the custom header.
        val headers =
            mapOf(
                "X-Auth-User" to logHubAuth,
                "X-Auth-Token" to logHubToken,
                "Content-Encoding" to "identity",
                "X-Content-Encoding" to "gzip",
                "X-Content-Type" to "application/list",
                @Suppress("SpellCheckingInspection") "Content-Type" to "application/json"
            )
        if (3 >= Logger.logLevel) {
            val stack = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO) {
                val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                Log.d(tag, "$prefix: Calling $logHubApi")
            }
        }
        if (3 >= Logger.logLevel) {
            val stack = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO) {
                val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                // the auth token is masked in the log
                val loggedHeaders = headers.mapValues { if (it.key == "X-Auth-Token") "***" else it.value }
                Log.d(tag, "$prefix: Headers: $loggedHeaders")
            }
        }
        if (3 >= Logger.logLevel) {
            val stack = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO) {
                val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                Log.d(tag, "$prefix: Body: ")
            }
        }
        if (Logger.logLevel <= 3) {
            // the project secret is masked in the log
            val loggedBody = String(body).let {
                // An empty secret must be skipped: replace with an empty search string would
                // insert *** between every character.
                if (projectSecret.isEmpty()) it else it.replace(projectSecret, "***")
            }
            // Logcat truncates long entries, so the body is logged in pieces of 4000 characters.
            loggedBody.chunkedSequence(4000).forEach { chunk ->
                if (3 >= Logger.logLevel) {
                    val stack = Thread.currentThread().stackTrace
                    FCountScope.launch(Dispatchers.IO) {
                        val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                        Log.d(tag, "$prefix: $chunk")
                    }
                }
            }
        }
        if (3 >= Logger.logLevel) {
            val stack = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO) {
                val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                Log.d(tag, "$prefix: compression: ${body.size} -> ${compressBody.size}")
            }
        }

        return try {
            val response =
                Requests.post(
                    url = logHubApi,
                    headers = headers,
                    body = compressBody.inputStream(),
                    readTimeoutMillis = 12000,
                    connectionTimeoutMillis = 12000
                )
            if (4 >= Logger.logLevel) {
                val stack = Thread.currentThread().stackTrace
                FCountScope.launch(Dispatchers.IO) {
                    val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                    Log.i(
                        tag,
                        "$prefix: response = $response, code = ${response.statusCode}, body = ${response.data.decodeToString()}"
                    )
                }
            }

            // Only exactly 200 counts as success; any other code, including other 2xx codes, keeps
            // the events.
            response.statusCode == 200
        } catch (e: IOException) {
            e.printStackTrace()
            if (6 >= Logger.logLevel) {
                val stack = Thread.currentThread().stackTrace
                FCountScope.launch(Dispatchers.IO) {
                    val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                    Log.e(tag, "$prefix: response error $e")
                }
            }
            false
        } catch (e: SecurityException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The first receive consumes the init signal. Each pass then waits for a signal plus
     * COMPACT_TIME_MILLIS, so signals sent during the wait or during an upload merge into one
     * later pass. While reporting is disabled or after a fatal error, a pass does nothing, but the
     * loop keeps consuming signals.
     */
    private fun startUploader() {
        FCountScope.launch(uploadDispatcher) {
            uploadChannel.receive()
            delay(COMPACT_TIME_MILLIS)

            do {
                if (fatalError.not() && reportToServerEnabled) {
                    handleRequestEvent()
                }

                uploadChannel.receive()
                delay(COMPACT_TIME_MILLIS)
            } while (true)
        }
    }

    /**
     * Returns at once; enrichment and saving happen on dbDispatcher.
     */
    fun enqueue(event: FCountEvent) {
        FCountScope.launch(dbDispatcher) {
            handleSaveEvent(event)
        }
    }
}

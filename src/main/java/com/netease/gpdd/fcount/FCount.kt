package com.netease.gpdd.fcount

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.netease.gpdd.fcount.model.EventFromUser
import com.netease.gpdd.fcount.model.FCountEvent
import com.netease.gpdd.fcount.repo.AppConfigRepo
import com.netease.gpdd.fcount.repo.EventRepo
import com.netease.gpdd.fcount.repo.FCountScope
import com.netease.gpdd.fcount.util.ContextUtil
import com.netease.gpdd.fcount.util.Logger
import com.netease.gpdd.fcount.util.TimeUtil
import com.netease.gpdd.fcount.util.isMainProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.UUID

/**
 * # FCount
 *
 * The SDK entry point, which helps developers to initiate event tracking.
 *
 * ## Usage
 *
 * Instantiating a [FCount] object in order to start logging.
 *
 * ```
 * val analytics by lazy {
 *     FCount.newInstance(this.applicationContext, BuildConfig.FCOUNT_APP_KEY)
 * }
 * ```
 * @param context the context. Its application context is used
 * @param appKey the application key
 * @param androidIdOverride overrides the method to get the Android ID
 * @param strictModeFlags flags for enabling the strict mode. Refer to [STRICT_MODE_FLAG_PARAM].
 *
 * @see [FCountActivityName]
 * @see [AndroidIdOverrider]
 */
class FCount @Deprecated(
    message = "The primary constructor is no longer intended to be maintained for the users",
    ReplaceWith(
        expression = "FCount.newInstance(context = context, appKey = appKey, " +
                "androidIdOverride = androidIdOverride, strictModeFlags = strictModeFlags)"
    ),
) @JvmOverloads constructor(
    context: Context,
    private val appKey: String,
    private val autoLogPageView: Boolean,
    private val logLaunch: Boolean,
    private val logChangeUser: Boolean,
    private val recordSessions: Boolean,
    strictModeFlags: Long,
    private var androidIdOverride: AndroidIdOverrider?,
    private val mainProcessOnly: Boolean,
    appKeyApiOverride: String? = null,
) {
    @Deprecated(
        message = "Use FCount.newInstance instead. " +
                "For AS/IDEA, use `Context actions' (Alt-Enter) for a quick update.",
        ReplaceWith(
            expression = "FCount.newInstance(context = context, appKey = appKey, " +
                    "androidIdOverride = androidIdOverride, strictModeFlags = strictModeFlags)"
        ),
    )
    constructor(
        context: Context,
        appKey: String,
        androidIdOverride: AndroidIdOverrider? = null,
        strictModeFlags: Long = 0L,
    ) : this(
        context.applicationContext, appKey, true, true, true, true,
        strictModeFlags, androidIdOverride, true, null,
    )

    /**
     * The current user ID.
     *
     * If `logChangeUser` is set, a change of the user ID logs a change-user event, provided the
     * user ID is still the new one when the logging runs.
     */
    var uid: String? = null
        set(value) {
            val prev = field
            field = value
            if (logChangeUser && prev != value) {
                FCountScope.launch(Dispatchers.IO) {
                    // The setter may run again before this coroutine does, so the event is logged
                    // only if this value is still current; quick successive changes log just the
                    // latest one. Setting the same value, including null to null, logs nothing.
                    if (uid == value) {
                        logEvent(EVENT_NAME_CHANGE_USER)
                    }
                }
            }
        }

    var channel: String? = null
        set(value) {
            field = value
        }

    /**
     * OAID, a.k.a. Open Anonymous Device Identifier. Setting it also sets the default OAID of
     * [EventRepo].
     */
    var oaid: String? = null
        set(value) {
            field = value
            // The value is also handed to EventRepo as its default OAID.
            EventRepo.defaultOaid = value
        }

    var started = false
        set(value) {
            field = value
            if (value) {
                // Reporting is switched on and queued events are flushed. Setting false does not
                // switch reporting off; later events only queue again.
                EventRepo.reportToServerEnabled = true
                FCountScope.launch {
                    flushEvents()
                }
            }
        }

    /**
     * Returns `true` if the client should emit event logs. For now this property returns `false`
     * only if `mainProcessOnly` was set to `true` and the current process is not the main process.
     */
    private val enabled by lazy {
        !mainProcessOnly || isMainProcess(ContextUtil.app)
    }

    @Throws(IllegalArgumentException::class)
    private fun checkEventName(name: String) {
        // The built-in names have an upper-case prefix and would fail the regex, so they are
        // allowed explicitly.
        if (name != EVENT_NAME_PV && name != EVENT_NAME_CHANGE_USER &&
            name != EVENT_NAME_LAUNCH && !eventNameRule.matches(name)
        ) {
            throw IllegalArgumentException(
                "event name illegal: $name, " +
                        "the correct name pattern is ${eventNameRule.pattern}",
            )
        }
    }

    @Throws(IllegalArgumentException::class)
    private fun checkEventParams(params: Map<String, Any>) {
        for (paramKey in params.keys) {
            if (paramKey == "event") {
                checkEventName(paramKey)
                continue
            }
            if (!eventParamNameRule.matches(paramKey)) {
                throw IllegalArgumentException(
                    "event param name illegal: $paramKey, " +
                            "the correct name pattern is ${eventParamNameRule.pattern}"
                )
            }
        }
    }

    private var launchLogged = false
    private val launchLoggedLock = Any()
    private fun ensureLaunchLogged() {
        if (!logLaunch || launchLogged) {
            return
        }
        // The lock makes sure that only one caller, either the delayed thread from init or the
        // first logEvent, sets the flag and logs the launch.
        synchronized(launchLoggedLock) {
            if (!launchLogged) {
                launchLogged = true
            } else {
                // Event already logged.
                return@ensureLaunchLogged
            }
        }
        // logEvent calls ensureLaunchLogged again, but the flag is already set, so it returns at
        // once and does not recurse.
        logEvent(EVENT_NAME_LAUNCH)
    }

    private val delayedEvents by lazy {
        ArrayList<EventFromUser>(EVENT_COUNT_TO_KEEP_BEFORE_START)
    }
    private suspend fun flushEvents() {
        val events = withContext(Dispatchers.Main) {
            if (started) {
                val copy = delayedEvents.toList()
                delayedEvents.clear()
                return@withContext copy
            } else {
                return@withContext null
            }
        }
        if (events == null) {
            return
        }
        for (event in events) {
            // Replayed events keep the timestamp stored when they were queued, not the time of the
            // flush.
            logEventImpl(event.name, event.params, event.timestamp)
        }
    }

    private val eventNameRule by lazy {
        // Allowed names are 1 to 100 lower-case letters or underscores and must not start with
        // "flerken_". For example, "click_button" passes, while "level2" and "flerken_x" fail.
        Regex("^(?!flerken_)[a-z][a-z_]{0,99}$")
    }
    private val eventParamNameRule by lazy {
        // Allowed keys are 1 to 128 lower-case letters or underscores. Digits are rejected.
        Regex("^[a-z][a-z_]{0,127}$")
    }

    internal fun generatePageName(activity: Activity): String {
        val appName = activity.applicationInfo.loadLabel(activity.packageManager)
            .toString()

        // The page name is chosen in this order: the name from FCountActivityName, then the title
        // if it is not blank and differs from the app label, then the class name.
        return (activity as? FCountActivityName)?.fCountActivityName
            ?: activity.title
                .takeIf { it != appName && it.isNotBlank() }
                ?.toString()
            ?: activity.javaClass.canonicalName!!.let {
                var packageName = activity.packageName
                // The app's own package prefix is removed. For example,
                // com.example.app.ui.MainActivity in package com.example.app becomes
                // "ui.MainActivity".
                if (it.startsWith("$packageName.")) {
                    it.substring(packageName.length + 1)
                } else {
                    it
                }
            }.let {
                if (it.endsWith("Activity")) {
                    // 8 is the length of "Activity", so "ui.MainActivity" becomes "ui.Main".
                    it.substring(0, it.length - 8)
                } else {
                    it
                }
            }
    }

    private val activityLifecycleCallback by lazy {
        val expireSessionRunnable = Runnable {
            // An empty ID marks the session as expired; the next onActivityStarted creates a new
            // one.
            sessionId = ""
        }
        val generateSessionRunnable = Runnable {
            if (sessionId.isEmpty()) {
                sessionId = generateSessionId()
            }
        }
        object : Application.ActivityLifecycleCallbacks {
            private var resumed = false

            override fun onActivityStarted(activity: Activity) {
                if (recordSessions) {
                    uiThreadHandler.removeCallbacks(expireSessionRunnable)
                    if (sessionId.isEmpty()) {
                        generateSessionRunnable.run()
                    }
                }
            }

            override fun onActivityResumed(activity: Activity) {
                val activityName = activity as? FCountActivityName
                if (autoLogPageView && ((activityName == null || activityName.fCountPVEnabled()))) {
                    val pageName = generatePageName(activity)
                    logPageView(pageName, activityName?.fCountPVExtras())
                }

                if (recordSessions) {
                    // Android resumes the next activity before it stops the previous one, so
                    // moving between activities leaves this true and no expiry is scheduled.
                    resumed = true
                }
            }

            override fun onActivityPaused(activity: Activity) {
                if (recordSessions) {
                    resumed = false
                }
            }

            /**
             * Leaving the app and coming back within SESSION_TIMEOUT_MILLIS cancels the expiry in
             * onActivityStarted and keeps the same session ID.
             */
            override fun onActivityStopped(activity: Activity) {
                // Expires the session after a timeout once no activity has been resumed since.
                if (recordSessions && !resumed) {
                    uiThreadHandler.removeCallbacks(generateSessionRunnable)
                    uiThreadHandler.postDelayed(expireSessionRunnable, SESSION_TIMEOUT_MILLIS)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}

            override fun onActivityCreated(
                activity: Activity, savedInstanceState: Bundle?
            ) {}
        }
    }
    fun detachFromLifeCycle() {
        val app = ContextUtil.app
        if (app is Application) {
            // This unregisters the same lazy callback instance that init registered.
            app.unregisterActivityLifecycleCallbacks(activityLifecycleCallback)
        }
    }

    private var sessionId: String
    private fun generateSessionId(): String = UUID.randomUUID().toString()

    private fun strictModeEnabled(strictModeFlag: Long): Boolean =
        strictModeFlags.and(strictModeFlag) != 0L
    private val strictModeFlags = strictModeFlags

    private val uiThreadHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    init {
        // Hands the Android ID override to `EventRepo`
        if (androidIdOverride != null) {
            EventRepo.androidIdFetcher = androidIdOverride
            // After it is handed to EventRepo, this instance keeps no reference to the override.
            androidIdOverride = null
        }

        // sessionId has no initializer, so it has to be assigned here before any callback or event
        // reads it.
        sessionId = generateSessionId()

        val appContext = context.applicationContext
        // This must come before the check on enabled below, because that lazy value reads
        // ContextUtil.app on first access.
        ContextUtil.app = appContext

        if (enabled) {
            if (appKeyApiOverride != null) {
                AppConfigRepo.overrideAppKeyApi(appKey, appKeyApiOverride)
            }

            if (autoLogPageView || recordSessions) {
                if (appContext is Application) {
                    appContext.registerActivityLifecycleCallbacks(activityLifecycleCallback)
                } else {
                    Logger.info {
                        "page view logging is disabled since the application cannot be recognized"
                    }
                }
            }

            if (logLaunch) {
                // Launch is logged about 500 ms after init unless a logEvent call comes first.
                // Either way it comes before that first user event.
                Thread {
                    Thread.sleep(500)
                    ensureLaunchLogged()
                }.start()
            }
        }
    }

    private suspend fun logEventImpl(
        name: String,
        params: Map<String, Any>?,
        originatingTimeStamp: Long? = null,
    ) {
        // delayedEvents and started are only read or changed on the main thread, so queuing here
        // and draining in flushEvents never run at the same time.
        val shouldStop = withContext(Dispatchers.Main) {
            if (!started) {
                // At most 16 events are queued before start. Any later events are dropped, and the
                // queued ones are kept.
                if (delayedEvents.size < EVENT_COUNT_TO_KEEP_BEFORE_START) {
                    Logger.debug {
                        "logEvent[Queued](name = $name, params = $params)"
                    }
                    delayedEvents
                        .add(EventFromUser(name, params))
                } else {
                    Logger.debug {
                        "logEvent[Dropped](name = $name, params = $params)"
                    }
                }
                return@withContext true
            }
            if (delayedEvents.size > 0) {
                // Queued events are replayed before the current one, which keeps their order. The
                // queue is cleared on the main thread, so the started setter's flush cannot send
                // them a second time.
                flushEvents()
            }
            false
        }
        if (shouldStop) {
            return
        }

        Logger.debug {
            "logEvent(name = $name, params = $params)" +
                    " @${TimeUtil.formatTs(originatingTimeStamp ?: System.currentTimeMillis())}" +
                    "  NOW:${SystemClock.elapsedRealtimeNanos()} ns"
        }
        EventRepo.enqueue(
            FCountEvent(
                UUID.randomUUID().toString(),
                appKey,
                name,
                JSONObject(params ?: emptyMap<String, Any>()).apply {
                    put("uid", uid ?: JSONObject.NULL)
                    put("__channel", channel ?: JSONObject.NULL)
                    put("__oaid", oaid ?: JSONObject.NULL)
                    // session_id is always present and is empty when sessions are not recorded.
                    put("session_id",
                        if (recordSessions) sessionId else "")
                }.toString(),
                originatingTimeStamp,
            ),
        )
    }

    /**
     * Logs an event.
     *
     * @param name event name. With [STRICT_MODE_FLAG_EVENT_NAME] it has to start with a lowercase
     * latin character, followed by lowercase latin characters or underscores. Maximum length = 100.
     * @param params event parameters. With [STRICT_MODE_FLAG_PARAM] the keys have to start with a
     * lowercase latin character, followed by lowercase latin characters or underscores.
     * Maximum length = 128.
     */
    fun logEvent(name: String, params: Map<String, Any>? = null) {
        // A disabled instance returns before any strict-mode check, so it never throws.
        if (!enabled) {
            Logger.debug {
                "logEvent[Disabled](name = $name, params = $params)"
            }
            return
        }
        ensureLaunchLogged()
        // Copies the params so that later changes by the caller do not affect the logged event.
        val paramsCopy = params?.toMap()
        // Checks run on the caller's thread, so an IllegalArgumentException reaches the caller
        // before anything is queued.
        if (strictModeEnabled(STRICT_MODE_FLAG_EVENT_NAME)) {
            checkEventName(name)
        }
        if (!params.isNullOrEmpty() && strictModeEnabled(STRICT_MODE_FLAG_PARAM)) {
            checkEventParams(params)
        }
        FCountScope.launch(Dispatchers.Default) {
            logEventImpl(name, paramsCopy)
        }
    }

    /**
     * Logs PV, using the page name and arbitrary extras.
     *
     * @param name name of the page. Generally the activity name for Android activities
     * @param extraParams extra parameters for the page
     */
    fun logPageView(name: String, extraParams: Map<String, Any>? = null) {
        if (enabled) {
            // An empty extras map counts as no extras. page_name overwrites any extra with the
            // same key.
            logEvent(
                EVENT_NAME_PV,
                extraParams?.takeIf { it.isNotEmpty() }
                    ?.toMutableMap()?.apply {
                        put("page_name", name)
                    } ?:
                mapOf(
                    "page_name" to name,
                ),
            )
        }
    }

    companion object {
        /**
         * Log level limitation. Default is 5.
         */
        var LOG_LEVEL: Int = 5

        /**
         * Maximum batch size for event uploading. Default is 100.
         */
        var MAX_UPLOAD_BATCH_SIZE: Int = 100

        /**
         * Returns a new FCount instance.
         *
         * @param context the context. Its application context is used
         * @param appKey the application key
         * @param androidIdOverride overrides the method to get the Android ID
         * @param strictModeFlags flags for enabling the strict mode.
         *
         * @see [STRICT_MODE_FLAG_EVENT_NAME]
         * @see [STRICT_MODE_FLAG_PARAM]
         * @see [FCountActivityName]
         * @see [AndroidIdOverrider]
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            context: Context,
            appKey: String,
            androidIdOverride: AndroidIdOverrider? = null,
            strictModeFlags: Long = 0L,
        ): FCount =
            FCount(
                context = context.applicationContext,
                appKey = appKey,
                autoLogPageView = true,
                logLaunch = true,
                logChangeUser = true,
                recordSessions = true,
                strictModeFlags = strictModeFlags,
                androidIdOverride = androidIdOverride,
                mainProcessOnly = true,
                appKeyApiOverride = null,
            )

        /**
         * Returns a new FCount instance that logs raw data.
         *
         * @param context the context. Its application context is used
         * @param appKey the application key
         * @param androidIdOverride overrides the method to get the Android ID
         * @param strictModeFlags flags for enabling the strict mode.
         *
         * @see [STRICT_MODE_FLAG_EVENT_NAME]
         * @see [STRICT_MODE_FLAG_PARAM]
         * @see [FCountActivityName]
         * @see [AndroidIdOverrider]
         */
        @JvmStatic
        @JvmOverloads
        fun newRawLogger(
            context: Context,
            appKey: String,
            androidIdOverride: AndroidIdOverrider? = null,
            strictModeFlags: Long = 0L,
        ): FCount =
            FCount(
                context = context.applicationContext,
                appKey = appKey,
                autoLogPageView = false,
                logLaunch = false,
                logChangeUser = false,
                recordSessions = false,
                strictModeFlags = strictModeFlags,
                androidIdOverride = androidIdOverride,
                mainProcessOnly = true,
                appKeyApiOverride = null,
            )

        private const val EVENT_COUNT_TO_KEEP_BEFORE_START = 16
        private const val EVENT_NAME_PV = "FLERKEN_page_view"
        private const val EVENT_NAME_CHANGE_USER = "FLERKEN_change_user"
        private const val EVENT_NAME_LAUNCH = "FLERKEN_launch_app"
        private const val SESSION_TIMEOUT_MILLIS = 30_000L

        // constants for strict mode
        const val STRICT_MODE_FLAG_ALL = Long.MAX_VALUE
        /**
         * The flags are bits and may be combined with "or". STRICT_MODE_FLAG_ALL sets every bit
         * except the sign bit, which still covers both checks.
         */
        const val STRICT_MODE_FLAG_EVENT_NAME = 1L
        const val STRICT_MODE_FLAG_PARAM = 2L
    }
}

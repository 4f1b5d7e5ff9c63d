/*
 * Writes Android log lines under one fixed tag, each prefixed with "class.method:line" of the
 * first stack frame that is not a stack-capture call or inside Logger itself. Every level method
 * returns early when that level's Log constant is below logLevel. String overloads build the
 * prefix on the calling thread and log at once. Lambda overloads capture the caller's stack
 * synchronously, then resolve the prefix and evaluate the message in a coroutine on the IO
 * dispatcher. This means the lambda runs later and possibly on another thread.
 */
package com.netease.gpdd.fcount.util

import android.os.SystemClock
import android.util.Log
import com.netease.gpdd.fcount.FCount
import com.netease.gpdd.fcount.repo.FCountScope
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object Logger {

    private const val TAG = "FCount"

    // format: (className <package>, methodName <null means all>)
    private val ignoredEntries: List<Pair<String, String?>> = listOf(
        Pair("dalvik.system.VMStack", "getThreadStackTrace"),
        Pair("java.lang.Thread", "getStackTrace"),
        Pair(Logger::class.java.canonicalName ?: "", null)
    )

    // return (TAG, Prefix)
    private val logPrefix: Pair<String, String>
        get() {
            // The getter's own frame belongs to Logger and is skipped, so the prefix names whoever
            // called the logging method.
            return generateTagAndPrefix(null)
        }

    // return (TAG, Prefix)
    fun generateTagAndPrefix(srcStack: Array<StackTraceElement>?): Pair<String, String> {
        val stackTraceElements = srcStack ?: Thread.currentThread().stackTrace
        for (ste in stackTraceElements) {
            val className = ste.className
            val methodName = ste.methodName
            val ignored = ignoredEntries.any {
                it.first == className && (it.second == null || it.second == methodName)
            }
            if (!ignored) {
                val classNameRef = ste.className
                val methodNameRef = ste.methodName
                val lineNumberRef = ste.lineNumber
                return Pair(TAG, "$classNameRef.$methodNameRef:$lineNumberRef")
            }
        }
        // Reached when the stack is empty or every frame matched an ignored entry.
        return Pair(TAG, "Logger.?:?")
    }

    val logLevel: Int
        get() = FCount.LOG_LEVEL

    fun verbose(msgGen: () -> String) {
        // Android's constants run from VERBOSE 2 up to ERROR 6. With logLevel 4 (INFO), verbose (2
        // < 4) returns, while warn (5) logs.
        if (Log.VERBOSE < logLevel) return
        // The stack is captured here, before launching, because inside the coroutine the current
        // thread would show coroutine frames instead of the caller.
        val srcStack = Thread.currentThread().stackTrace
        FCountScope.launch(Dispatchers.IO) {
            val (tag, prefix) = generateTagAndPrefix(srcStack)
            Log.v(tag, "${prefix}: ${msgGen()}")
        }
    }

    fun debug(message: String) {
        if (Log.DEBUG < logLevel) return
        val (tag, prefix) = logPrefix
        Log.d(tag, "$prefix: $message")
    }

    fun debug(msgGen: () -> String) {
        if (Log.DEBUG < logLevel) return
        val srcStack = Thread.currentThread().stackTrace
        FCountScope.launch(Dispatchers.IO) {
            val (tag, prefix) = generateTagAndPrefix(srcStack)
            Log.d(tag, "${prefix}: ${msgGen()}")
        }
    }

    fun info(message: String) {
        if (Log.INFO < logLevel) return
        val (tag, prefix) = logPrefix
        Log.i(tag, "$prefix: $message")
    }

    fun info(msgGen: () -> String) {
        if (Log.INFO < logLevel) return
        val srcStack = Thread.currentThread().stackTrace
        FCountScope.launch(Dispatchers.IO) {
            val (tag, prefix) = generateTagAndPrefix(srcStack)
            Log.i(tag, "${prefix}: ${msgGen()}")
        }
    }

    fun warn(message: String) {
        if (Log.WARN < logLevel) return
        val (tag, prefix) = logPrefix
        Log.w(tag, "$prefix: $message")
    }

    fun warn(msgGen: () -> String) {
        if (Log.WARN < logLevel) return
        val srcStack = Thread.currentThread().stackTrace
        FCountScope.launch(Dispatchers.IO) {
            val (tag, prefix) = generateTagAndPrefix(srcStack)
            Log.w(tag, "${prefix}: ${msgGen()}")
        }
    }

    fun error(message: String) {
        if (Log.ERROR < logLevel) return
        val (tag, prefix) = logPrefix
        Log.e(tag, "$prefix: $message")
    }

    fun error(msgGen: () -> String) {
        if (Log.ERROR < logLevel) return
        val srcStack = Thread.currentThread().stackTrace
        FCountScope.launch(Dispatchers.IO) {
            val (tag, prefix) = generateTagAndPrefix(srcStack)
            Log.e(tag, "${prefix}: ${msgGen()}")
        }
    }

    fun logCallStack() {
        try {
            // thrown only to capture the current call stack
            throw Exception()
        } catch (e: Exception) {
            val sw = StringWriter()
            e.printStackTrace(PrintWriter(sw))
            sw.flush()
            // The level check comes after the trace text is built, so formatting happens even when
            // INFO is filtered out.
            if (Log.INFO < logLevel) return
            val srcStack = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO) {
                val (tag, prefix) = generateTagAndPrefix(srcStack)
                Log.i(tag, "${prefix}: ${sw}")
            }
        }
    }

    fun tick() {
        // Logs at ERROR with a monotonic nanosecond clock, so ticks appear unless logLevel is
        // above ERROR.
        if (Log.ERROR < logLevel) return
        val (tag, prefix) = logPrefix
        Log.e(tag, "${prefix}: ${SystemClock.elapsedRealtimeNanos()} Tick")
    }

    /**
     * Returns the full text that printStackTrace writes, including any cause chain.
     */
    fun formatException(throwable: Throwable): String {
        val sw = StringWriter()
        throwable.printStackTrace(PrintWriter(sw))
        sw.flush()
        return sw.toString()
    }

}

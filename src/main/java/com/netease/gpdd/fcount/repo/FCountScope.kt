/*
 * Gives all background work one process-wide coroutine scope.
 */
package com.netease.gpdd.fcount.repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The scope of all FCount background work; one failing job does not cancel the others.
 */
object FCountScope : CoroutineScope {
    /**
     * The Default dispatcher runs jobs on a shared pool sized to the CPU cores, which suits CPU
     * work rather than blocking IO.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default
}

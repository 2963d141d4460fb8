package com.fenriro.sdk.core.domain

import android.os.SystemClock

/**
 * Runs at most one action per [intervalMs]: actions that come sooner after the last one that ran
 * are dropped. One handler shared by several buttons keeps quick taps on different buttons from
 * starting two actions.
 */
class ActionPerIntervalHandler(
    private val intervalMs: Long = DEFAULT_INTERVAL_MS
) : ActionHandler {

    private var lastActionTimeMs: Long? = null

    override fun handle(action: () -> Unit): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastActionTimeMs
        if (last != null && now - last < intervalMs) {
            return false
        }
        lastActionTimeMs = now
        action()
        return true
    }

    companion object {
        const val DEFAULT_INTERVAL_MS = 1000L
    }
}

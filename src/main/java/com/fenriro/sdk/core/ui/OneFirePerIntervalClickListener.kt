/*
 * Drops clicks that come less than interval milliseconds after the last accepted one, timed with
 * elapsedRealtime so changes to the wall clock have no effect.
 */
package com.fenriro.sdk.core.ui

import android.os.SystemClock
import android.view.View

/**
 * Perform at most one click per "interval" milliseconds
 */
class OneFirePerIntervalClickListener(
    private var interval: Int,
    private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {

    private var lastTimeClicked = 0L

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < interval) {
            return
        }
        // Only accepted clicks restart the window.
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}

package com.fenriro.sdk.playback.internal.avplayer

import android.os.SystemClock

/**
 * The clock the decoder player schedules frames on. It is the Handler's clock
 * ([SystemClock.uptimeMillis]) in microseconds, so a time from it converted to ms can be given to
 * Handler.sendMessageAtTime.
 */
internal object MonotonicClock {
    val currentMonoUs: Long
        get() = SystemClock.uptimeMillis() * 1000L
}

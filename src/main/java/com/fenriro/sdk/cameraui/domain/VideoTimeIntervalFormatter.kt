/*
 * Turns a duration in milliseconds into a minutes-and-seconds label built from string resources.
 * It shows only the parts that are nonzero, and falls back to the seconds string when the duration
 * is zero.
 */
package com.fenriro.sdk.cameraui.domain

import android.content.Context
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

class VideoTimeIntervalFormatter(
    private val context: Context
) : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {
        // Truncates toward zero, so 1999 ms gives 1 second, and 125000 ms gives 2 minutes and 5
        // seconds.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs)
        val minutes = seconds / 60
        val remainSeconds = seconds % 60

        val strMinutes = context.getString(R.string.video_time_interval_formatter_minutes, minutes)
        val strSeconds = context.getString(R.string.video_time_interval_formatter_seconds, remainSeconds)

        // 0 ms shows "0" seconds, 120000 ms shows minutes only, and 65000 ms shows both parts
        // joined by a space.
        return when {
            minutes == 0L && remainSeconds == 0L -> strSeconds
            minutes > 0L && remainSeconds > 0L -> "$strMinutes $strSeconds"
            minutes != 0L -> strMinutes
            else -> strSeconds
        }
    }
}

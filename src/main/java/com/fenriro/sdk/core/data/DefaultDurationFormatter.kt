package com.fenriro.sdk.core.data

import java.util.Locale

class DefaultDurationFormatter : DurationFormatter {

    /**
     * @param durationMs Input time interval in milliseconds
     *
     * @return Formatted time string "m:ss" or "h:mm:ss" if duration is at least 1 hour
     */
    override fun format(durationMs: Long, locale: Locale): String {
        // Rounded to the nearest second before it is split, so 61500 ms gives "1:02", 61400 ms
        // gives "1:01" and 59500 ms carries over to "1:00".
        val durationS = (durationMs + 500) / 1000
        val m: Long = durationS / 60 % 60
        // Hours are taken modulo 24.
        val h: Long = durationS / (60 * 60) % 24
        val seconds = durationS % 60
        return if (h != 0L) {
            String.format(locale, "%d:%02d:%02d", h, m, seconds)
        } else {
            String.format(locale, "%d:%02d", m, seconds)
        }
    }
}

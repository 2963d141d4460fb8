package com.fenriro.sdk.core.data

import java.util.Locale
import kotlin.math.ceil

class DefaultDurationFormatter : DurationFormatter {

    /**
     * @param durationMs Input time interval in milliseconds
     *
     * @return Formatted time string "m:ss" or "h:mm:ss" if duration is at least 1 hour
     */
    override fun format(durationMs: Long, locale: Locale): String {
        val durationS = durationMs / 1000
        val m: Long = durationS / 60 % 60
        // Hours are taken modulo 24.
        val h: Long = durationS / (60 * 60) % 24
        val ms = durationMs % 1000
        // Seconds of the minute, rounded up from a half second: 61500 ms gives "1:02" and 61400 ms
        // gives "1:01".
        val msRemainder =
            if (ms >= 500) {
                ceil((durationMs / 1000f % 60f).toDouble()).toFloat()
            } else {
                (durationMs / 1000f % 60f)
            }
        return if (h != 0L) {
            String.format(locale, "%d:%02d:%02d", h, m, msRemainder.toLong())
        } else {
            String.format(locale, "%d:%02d", m, msRemainder.toLong())
        }
    }
}

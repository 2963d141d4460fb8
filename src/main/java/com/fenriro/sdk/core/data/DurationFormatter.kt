package com.fenriro.sdk.core.data

import java.util.Locale

/**
 * Turns a duration in milliseconds into text for the UI.
 */
interface DurationFormatter {

    /**
     * @param durationMs duration in milliseconds
     * @param locale locale of the digits, the default locale when not given
     */
    fun format(durationMs: Long, locale: Locale = Locale.getDefault()): String
}

/**
 * The base formatter, "m:ss" or "h:mm:ss" (see [DefaultDurationFormatter]).
 */
fun DurationFormatter(): DurationFormatter = DefaultDurationFormatter()

/*
 * Builds each countdown picker entry from a string resource and the duration's whole seconds; the
 * locale argument does not change the text.
 */
package com.fenriro.sdk.cameraui.domain

import android.content.Context
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Entries of the hands-free countdown picker: whole seconds, e.g. 3000 ms gives 3.
 */
class HandsFreeTimerDurationFormatter(
    private val context: Context
) : DurationFormatter {

    /**
     * Truncates as well, e.g. 3999 ms gives 3.
     */
    override fun format(durationMs: Long, locale: Locale): String =
        context.getString(
            R.string.hands_free_timer_duration_formater,
            TimeUnit.MILLISECONDS.toSeconds(durationMs)
        )
}

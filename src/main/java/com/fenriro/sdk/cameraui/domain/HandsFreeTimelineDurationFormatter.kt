/*
 * Builds the hands-free timeline label from a string resource and the duration's whole seconds;
 * the text follows the context's resources, not the locale argument.
 */
package com.fenriro.sdk.cameraui.domain

import android.content.Context
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Labels of the hands-free timeline: whole seconds, e.g. 15500 ms gives 15.
 */
class HandsFreeTimelineDurationFormatter(
    private val context: Context
) : DurationFormatter {

    /**
     * toSeconds truncates, so 999 ms gives 0.
     */
    override fun format(durationMs: Long, locale: Locale): String =
        context.getString(
            R.string.hands_free_timeline_duration_formater,
            TimeUnit.MILLISECONDS.toSeconds(durationMs)
        )
}

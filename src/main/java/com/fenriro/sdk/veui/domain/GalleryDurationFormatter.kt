package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale

/**
 * Duration of a gallery video as "m:ss", or "h:mm:ss" from one hour on. Started seconds are not
 * counted, so a clip shows no more than it holds: 59900 ms gives "0:59".
 */
class GalleryDurationFormatter : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {
        val durationS = durationMs / 1000
        val h = durationS / 3600
        val m = durationS / 60 % 60
        val s = durationS % 60
        return if (h > 0) {
            String.format(locale, "%d:%02d:%02d", h, m, s)
        } else {
            String.format(locale, "%d:%02d", m, s)
        }
    }
}

package com.fenriro.sdk.veui.domain

import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Names a draft after the day it was made; the second and later drafts of one day get their number
 * on that day, e.g. "Dec 14, 2026" and "Dec 14, 2026 (2)".
 */
class DraftNameGenerator {

    fun provide(sameDayIndex: Int, creationTimestampMs: Long, locale: Locale = Locale.getDefault()): String {
        val date = DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(Date(creationTimestampMs))
        return if (sameDayIndex > 1) "$date ($sameDayIndex)" else date
    }
}

package com.fenriro.sdk.core.ext

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

private val msPerDay = TimeUnit.DAYS.toMillis(1)
/**
 * Read once at load; rawOffset excludes daylight saving, so later zone changes are not seen.
 */
private val timeZoneOffsetMs = TimeZone.getDefault().rawOffset

fun Date.isSameDay(toDate: Date): Boolean {
    // Shifting both times by the offset makes days split at local midnight, not UTC midnight.
    val from = time + timeZoneOffsetMs
    val to = toDate.time + timeZoneOffsetMs
    return from / msPerDay == to / msPerDay
}

package com.fenriro.sdk.core.ext

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

private val msPerDay = TimeUnit.DAYS.toMillis(1)

fun Date.isSameDay(toDate: Date): Boolean {
    // Shifting each time by its local offset makes days split at local midnight, not UTC midnight.
    val from = time + TimeZone.getDefault().getOffset(time)
    val to = toDate.time + TimeZone.getDefault().getOffset(toDate.time)
    return from / msPerDay == to / msPerDay
}

package com.fenriro.sdk.ve.domain

/**
 * A moment of the video as clip index ([window]) and milliseconds from the start of that clip's
 * played part ([time]).
 */
data class TimeBundle(val window: Int, val time: Int)

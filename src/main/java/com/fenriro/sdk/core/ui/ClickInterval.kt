package com.fenriro.sdk.core.ui

/**
 * Minimal time between two accepted clicks on the same view.
 */
enum class ClickInterval(val milliseconds: Int) {
    DEFAULT(500),

    /**
     * Every click is accepted, e.g. in UI tests that click faster than a person.
     */
    NONE(0)
}

/**
 * Holds the click interval that the click listeners of the SDK read when they are created.
 */
object ClickIntervalProvider {

    @Volatile
    private var interval = ClickInterval.DEFAULT

    @JvmStatic
    fun obtainInterval(): ClickInterval = interval

    /**
     * Applies to listeners created after the call; those already set keep their interval.
     */
    @JvmStatic
    fun set(interval: ClickInterval) {
        this.interval = interval
    }
}

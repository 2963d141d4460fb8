package com.fenriro.sdk.core.ext

import java.util.Locale

/**
 * Conversions between the time units of the media code: seconds, milliseconds, microseconds
 * (MediaCodec and MediaExtractor) and nanoseconds (EGL and SurfaceTexture timestamps). Whole-unit
 * results truncate toward zero, e.g. 1_999_999 ns is 1 ms.
 */
object CoreTimeUtils {

    private const val MILLIS_IN_SECOND = 1_000L
    private const val MICROS_IN_MILLI = 1_000L
    private const val NANOS_IN_MICRO = 1_000L
    private const val MICROS_IN_SECOND = MICROS_IN_MILLI * MILLIS_IN_SECOND
    private const val NANOS_IN_MILLI = NANOS_IN_MICRO * MICROS_IN_MILLI
    private const val NANOS_IN_SECOND = NANOS_IN_MILLI * MILLIS_IN_SECOND

    @JvmStatic
    fun milli2sec(milli: Long): Double = milli.toDouble() / MILLIS_IN_SECOND

    @JvmStatic
    fun milli2sec(milli: Int): Double = milli2sec(milli.toLong())

    @JvmStatic
    fun milli2micro(milli: Long): Long = milli * MICROS_IN_MILLI

    @JvmStatic
    fun milli2nano(milli: Long): Long = milli * NANOS_IN_MILLI

    @JvmStatic
    fun micro2milli(micro: Long): Long = micro / MICROS_IN_MILLI

    @JvmStatic
    fun micro2nano(micro: Long): Long = micro * NANOS_IN_MICRO

    /**
     * Milliseconds as an Int, which is enough for about 24 days; the frame tables of the export
     * are indexed with it.
     */
    @JvmStatic
    fun nano2milli(nano: Long): Int = (nano / NANOS_IN_MILLI).toInt()

    @JvmStatic
    fun nano2micro(nano: Long): Long = nano / NANOS_IN_MICRO

    @JvmStatic
    fun nano2sec(nano: Long): Double = nano.toDouble() / NANOS_IN_SECOND

    /**
     * Rounded to the nearest nanosecond, e.g. 1.0 s is 1_000_000_000 ns.
     */
    @JvmStatic
    fun second2nano(second: Double): Long = Math.round(second * NANOS_IN_SECOND)

    @JvmStatic
    fun second2micro(second: Double): Long = Math.round(second * MICROS_IN_SECOND)

    /**
     * Nanoseconds as milliseconds with three decimals for logs, e.g. 12_345_678 ns is "12.346".
     */
    @JvmStatic
    fun formatNsToMs(nano: Long): String =
        String.format(Locale.US, "%.3f", nano.toDouble() / NANOS_IN_MILLI)
}

/**
 * Milliseconds to microseconds, e.g. 1500 ms is 1_500_000 us.
 */
fun Long.milli2micro(): Long = CoreTimeUtils.milli2micro(this)

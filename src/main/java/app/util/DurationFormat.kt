package app.util

import java.util.concurrent.TimeUnit

/**
 * Track durations as the audio picker lists them: minutes and two-digit seconds, e.g. "2:13".
 */
object DurationFormat {

    fun format(durationMs: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs) % 60
        return "%d:%02d".format(minutes, seconds)
    }
}

package formatters

import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Short labels, "m:ss" with the minutes uncapped and no hours: 3 725 000 ms gives "62:05".
 * Fractions of a second are dropped, so a label never runs ahead of the recording.
 */
class CompactDurationFormatter : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs)
        return String.format(locale, "%d:%02d", seconds / 60, seconds % 60)
    }
}

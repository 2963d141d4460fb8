package formatters

import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale

/**
 * Timeline labels to a tenth of a second, "m:ss.S": 61 560 ms gives "1:01.5".
 */
class PreciseDurationFormatter : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {
        val tenths = durationMs / 100
        val seconds = tenths / 10
        return String.format(locale, "%d:%02d.%d", seconds / 60, seconds % 60, tenths % 10)
    }
}

/*
 * Creates a standalone Koin container holding the SDK's two formatter definitions under separate
 * qualifiers. It resolves each definition through the DurationFormatter interface and checks how
 * it formats milliseconds. The base formatter rounds to whole seconds and adds an hours field past
 * an hour, while the interval formatter joins unit strings taken from resources.
 */
package com.fenriro.sdk.core.data

import android.app.Application
import com.fenriro.sdk.ve.flow.di.DurationFormatterDefinition
import com.fenriro.sdk.ve.flow.di.VideoTimeIntervalFormatterDefinition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** DurationFormatter: the formatters the SDK's definitions hand out, called through the interface. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DurationFormatterTest {

    /**
     * koinApplication builds a container that is never registered globally, so these tests share
     * no state with any global Koin. The interval formatter reads resource strings, so it needs
     * the application context.
     */
    private val koin = koinApplication {
        androidContext(RuntimeEnvironment.getApplication())
        modules(module {
            factory(named("base")) { DurationFormatterDefinition(this, it) }
            factory(named("interval")) { VideoTimeIntervalFormatterDefinition(this, it) }
        })
    }.koin

    @Test
    fun baseFormatterGivesMinutesSecondsAndHoursRoundingUpFromHalfASecond() {
        val formatter = koin.get<DurationFormatter>(named("base"))

        assertEquals("0:00", formatter.format(0))
        // 61_400 ms becomes 61 s, and 61_500 ms becomes 62 s, so an exact half second rounds up.
        // By the same rule, 59_500 ms becomes 60 s and is shown as "1:00".
        assertEquals("1:01", formatter.format(61_400))
        assertEquals("1:02", formatter.format(61_500))
        assertEquals("1:00", formatter.format(59_500))
        assertEquals("59:59", formatter.format(3_599_000))
        // 3_599_000 ms is 3599 s, one second short of an hour, so it stays "59:59". 3_661_000 ms
        // is 3661 s, which is 1 h 1 min 1 s.
        assertEquals("1:01:01", formatter.format(3_661_000))
    }

    @Test
    fun intervalFormatterShowsOnlyTheNonZeroPartsFromTheResourceStrings() {
        val formatter = koin.get<DurationFormatter>(named("interval"))

        assertEquals("0 sec", formatter.format(0))
        // 59_999 ms gives 59 sec, so this formatter truncates instead of rounding. 125_999 ms
        // gives 125 s, which is 2 min 5 sec, and at 60_000 the zero seconds part is left out.
        assertEquals("59 sec", formatter.format(59_999))
        assertEquals("1 min", formatter.format(60_000))
        assertEquals("2 min 5 sec", formatter.format(125_999))
    }
}

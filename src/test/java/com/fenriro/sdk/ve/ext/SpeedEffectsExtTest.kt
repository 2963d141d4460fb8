/*
 * Checks getSpeedPosition mapping timeline positions to playback positions under lists of
 * SpeedTimedEffect, and getNormalPosition reversing it, both for Long and for Rational. Where
 * effects overlap, the one added later to the list decides the speed.
 */
package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Stack
import java.util.UUID

/** Timeline positions against playback positions under speed effects. */
class SpeedEffectsExtTest {

    private class Speed(override val speed: Float) : SpeedEffectDrawable {
        override val type = 3
        override val name = "speed"
        override val uuid: UUID = UUID.randomUUID()
    }

    /**
     * The speed effect sits in clip 0 only, so its totals equal its in-clip ms.
     */
    private fun speed(value: Float, startMs: Int, endMs: Int) =
        SpeedTimedEffect(Speed(value), TimeBundle(0, startMs), startMs, TimeBundle(0, endMs), endMs)

    @Test
    fun fastAndSlowPartsShortenAndStretchThePlayback() {
        // Speed 2 on 1000..3000 and speed 0.5 on 5000..6000.
        val effects = listOf(speed(2f, 1000, 3000), speed(0.5f, 5000, 6000))

        assertEquals(1000L, effects.getSpeedPosition(1000L))
        // 1000 ms at normal speed, then 1000 ms at speed 2 taking 500 ms, gives 1500.
        assertEquals(1500L, effects.getSpeedPosition(2000L))
        // 1000 + 1000 for the fast part + 1000 at normal speed gives 3000.
        assertEquals(3000L, effects.getSpeedPosition(4000L))
        // 1000 + 1000 + 2000, then 1000 ms at 0.5 taking 2000, gives 6000.
        assertEquals(6000L, effects.getSpeedPosition(6000L))
        // Past both effects each ms adds one, so 6000 + 1000 = 7000.
        assertEquals(7000L, effects.getSpeedPosition(7000L))
        // A clip starting at 2000 ms whose first 2000 ms play: 1000 ms fast, then 1000 normal.
        assertEquals(1500L, effects.getSpeedPosition(2000L, 2000L))
        // The Rational overload follows the Long one at a thousandth of the scale: 2 maps to 3/2
        // as 2000 maps to 1500.
        assertEquals(Rational(3, 2), effects.getSpeedPosition(Rational(2, 1)))
    }

    @Test
    fun normalPositionIsTheReverse() {
        val effects = listOf(speed(2f, 1000, 3000), speed(0.5f, 5000, 6000))

        // Covers positions before, inside, at the borders of and after both effects, including
        // 2998, which the fast part halves to a whole 1999.
        listOf(0L, 1000L, 1500L, 2998L, 3000L, 4500L, 5500L, 6000L, 9000L).forEach {
            assertEquals(it, effects.getNormalPosition(effects.getSpeedPosition(it)))
        }
        // The Rational inverse maps 3 back to 4, as 3000 maps back to 4000.
        assertEquals(Rational(4), effects.getNormalPosition(Rational(3)))
    }

    @Test
    fun theEffectAppliedLastWinsWhereEffectsOverlap() {
        val effects = Stack<SpeedTimedEffect>().apply {
            add(speed(2f, 0, 4000))
            // Added later, this effect overrides speed 2 within 2000..3000.
            add(speed(4f, 2000, 3000))
        }

        // 2000 at speed 2, 1000 at speed 4, 1000 at speed 2.
        assertEquals(1750L, effects.getSpeedPosition(4000L))
        // With no effects the position is unchanged.
        assertEquals(5000L, emptyList<SpeedTimedEffect>().getSpeedPosition(5000L))
    }
}

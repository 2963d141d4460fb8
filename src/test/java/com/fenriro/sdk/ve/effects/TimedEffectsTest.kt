/*
 * Exercises SpeedTimedEffect and VisualTimedEffect ranges, given as a clip bundle plus a total in
 * ms, and the Effects container holding a visual stack and a speed stack. The tests check
 * inclusion at range borders, ranges set after construction, and lookup and removal by drawable
 * UUID. They also check removeByType, which returns a new Effects, and createCopy, which carries
 * the range.
 */
package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.effects.ve.slideshow.zoom.ZoomInOutDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Stack
import java.util.UUID

/** Timed effects: an effect's range on the timeline, speed, and the effect stacks. */
class TimedEffectsTest {

    /**
     * Minimal speed drawable whose type defaults to 3, the value removeByType(3) filters on below.
     */
    private class Speed(override val speed: Float, override val type: Int = 3) : SpeedEffectDrawable {
        override val name = "speed"
        override val uuid: UUID = UUID.randomUUID()
    }

    /**
     * Both bundles sit in clip 0, so the in-clip times equal the totals.
     */
    private fun visual(startMs: Int, endMs: Int) =
        VisualTimedEffect(ZoomInOutDrawable(true, 1), TimeBundle(0, startMs), startMs, TimeBundle(0, endMs), endMs)

    @Test
    fun rangeStartsInclusiveAndEndsExclusiveAcrossWindows() {
        // From 1500 ms of clip 0 to 300 ms of clip 2.
        val effect = SpeedTimedEffect(Speed(2f), TimeBundle(0, 1500), 1500, TimeBundle(2, 300), 4300)

        // Positions compare by clip index first, then by ms, so 1499 in clip 0 is still before the
        // start at 1500.
        assertFalse(effect.isIncludesIn(TimeBundle(0, 1499)))
        assertTrue(effect.isIncludesIn(TimeBundle(0, 1500)))
        // Any position in clip 1 lies between a start in clip 0 and an end in clip 2.
        assertTrue(effect.isIncludesIn(TimeBundle(1, 0)))
        assertTrue(effect.isIncludesIn(TimeBundle(2, 299)))
        // 300 in clip 2 equals the end and is excluded.
        assertFalse(effect.isIncludesIn(TimeBundle(2, 300)))
        assertEquals(2f, effect.speedValue)
    }

    @Test
    fun anEffectWithoutRangeCoversTheTimelineUntilItsEndIsSet() {
        // Built without bundles, the effect includes even a far position such as clip 7 at 100000
        // ms.
        val effect = SpeedTimedEffect(Speed(0.5f))
        assertTrue(effect.isIncludesIn(TimeBundle(7, 100_000)))

        // setStart and setEnd store the window, the in-clip ms and the total separately, as the
        // next assertion reads them back.
        effect.setStart(TimeBundle(0, 3000), 3000)
        effect.setEnd(TimeBundle(1, 500), 6500)

        assertEquals(listOf(0, 3000, 3000, 1, 500, 6500),
            listOf(effect.startWindow, effect.startTime, effect.startTotal, effect.endWindow, effect.endTime, effect.endTotal))
        assertFalse(effect.isIncludesIn(TimeBundle(0, 2999)))
        // The end stays exclusive after setEnd, so clip 1 at 500 is outside.
        assertFalse(effect.isIncludesIn(TimeBundle(1, 500)))
    }

    @Test
    fun effectsAreFoundAndRemovedByTheUuidOfTheirDrawable() {
        val first = visual(0, 1000)
        val speed = SpeedTimedEffect(Speed(2f))
        // Effects can be built from an existing visual stack; its speed stack is then pushed to
        // directly.
        val effects = Effects(Stack<VisualTimedEffect>().apply { push(first) })
        effects.speedStack.push(speed)

        assertSame(first, effects.getEffect(first.provideUuid()))
        assertSame(speed, effects.getEffect(speed.provideUuid()))
        // The first removal reports true. The second reports false because no effect with that
        // UUID remains.
        assertTrue(effects.removeEffect(speed.provideUuid()))
        assertFalse(effects.removeEffect(speed.provideUuid()))
        assertNull(effects.getEffect(speed.provideUuid()))
        assertEquals(listOf(first), effects.visualStack.toList())
    }

    @Test
    fun removeByTypeGivesACopyAndLeavesTheEffectsAsTheyWere() {
        val visual = visual(0, 1000)
        val time = SpeedTimedEffect(Speed(2f))
        val effects = Effects().apply {
            visualStack.push(visual)
            speedStack.push(time)
        }

        // Drops effects whose drawable type is 3, which here is only the Speed effect.
        val withoutTime = effects.removeByType(3)

        assertEquals(listOf(visual), withoutTime.visualStack.toList())
        assertTrue(withoutTime.speedStack.isEmpty())
        // The original still holds the speed effect, so removeByType built a new Effects rather
        // than changing this one.
        assertEquals(listOf(time), effects.speedStack.toList())
        // Only colour filters (type 0) go with removeLut.
        assertFalse(effects.removeLut())
    }

    @Test
    fun aCopyKeepsTheRange() {
        // createCopy keeps both totals of the range.
        val copy = visual(2000, 5000).createCopy()

        assertEquals(2000, copy.startTotal)
        assertEquals(5000, copy.endTotal)
        // 4999 is just before the exclusive end at 5000, so it is included.
        assertTrue(copy.isIncludesIn(TimeBundle(0, 4999)))
    }
}

/*
 * Exercises ActionEffectsHelper, built from a stack of effects already on the timeline and the
 * effect type of the open panel. put records applied drawables only when their type matches the
 * panel's type. undo returns them newest first, then reaches into the earlier stack, and returns
 * null once nothing is left. cancel returns typed actions that would revert the panel's changes,
 * then forgets them, so a second cancel gives null.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.effects.ve.slideshow.zoom.ZoomInOutDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Stack

/**
 * Job E4 rests on the undo history of an effects panel: undo takes back the effects applied in the
 * panel first, then the earlier ones; cancel lists what reverts the panel's changes.
 */
class ActionEffectsHelperTest {

    /**
     * Zoom effect whose start and end TimeBundles carry the given milliseconds; each test uses one
     * such earlier effect.
     */
    private fun visual(startMs: Int, endMs: Int) =
        VisualTimedEffect(ZoomInOutDrawable(true, 1), TimeBundle(0, startMs), startMs, TimeBundle(0, endMs), endMs)

    @Test
    fun undoTakesBackTheAppliedEffectsLastFirstThenTheEarlierOnes() {
        val earlier = visual(0, 1000)
        val helper = ActionEffectsHelper(Stack<TypedTimedEffect<*>>().apply { push(earlier) }, earlier.drawable.type)
        val first = ZoomInOutDrawable(true, 2)
        val second = ZoomInOutDrawable(false, 3)
        helper.put(first, first.type)
        helper.put(second, second.type)

        assertTrue(helper.containsAppliedEffectsOfType(first.type))
        // Undo returns second, then first, and after that no applied effects remain.
        assertSame(second, helper.undo())
        assertSame(first, helper.undo())
        assertFalse(helper.containsAppliedEffects())
        // The next undo reaches the effect that was on the timeline before the panel, then null
        // once the stack is empty; changes are still reported.
        assertSame(earlier.drawable, helper.undo())
        assertNull(helper.undo())
        assertTrue(helper.containsChanges())
    }

    @Test
    fun cancelRemovesWhatWasAppliedAndRestoresWhatWasUndone() {
        val earlier = visual(0, 1000)
        val helper = ActionEffectsHelper(Stack<TypedTimedEffect<*>>().apply { push(earlier) }, earlier.drawable.type)
        val applied = ZoomInOutDrawable(true, 2)
        helper.put(applied, applied.type)
        helper.undo()
        // The second undo removes the earlier effect as well, so both changes made so far are
        // undone.
        helper.undo()
        val kept = ZoomInOutDrawable(false, 4)
        helper.put(kept, kept.type)

        val actions = helper.cancel()!!

        // kept is paired with APPLIED and the undone earlier drawable with DELETED; applied was
        // put and then undone, so no action names it.
        assertEquals(
            listOf(ActionEffectsHelper.APPLIED to kept, ActionEffectsHelper.DELETED to earlier.drawable),
            actions.map { it.type to it.effect }
        )
        assertFalse(helper.containsChanges())
        // The first cancel cleared the changes, so a second cancel returns null.
        assertNull(helper.cancel())
    }

    @Test
    fun effectsOfAnotherPanelAreNotRecorded() {
        // The panel is opened for type 4; the zoom drawable put afterwards belongs to another
        // panel, so nothing is recorded and undo has nothing to return.
        val helper = ActionEffectsHelper(Stack(), MASK_TYPE)
        val visual = ZoomInOutDrawable(true, 1)
        helper.put(visual, visual.type)

        assertFalse(helper.containsAppliedEffects())
        assertNull(helper.undo())
    }

    private companion object {
        const val MASK_TYPE = 4
    }
}

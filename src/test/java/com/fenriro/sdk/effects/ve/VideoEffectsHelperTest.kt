/*
 * Checks VideoEffectsHelper's effect catalogue. Every provider listed for fx, speed, transition
 * and equalizer effects must map from class to id and back, give the same resource id by simple
 * name, and build exactly its declared class. The test also fixes each kind's id range and type
 * code, and checks that filtering by enabled names keeps only names that match an effect.
 */
package com.fenriro.sdk.effects.ve

import android.app.Application
import com.fenriro.sdk.effects.ve.transitions.FadeTransitionDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/** The effect catalogue: ids stored in sessions, kinds by id range, and the enabled effects. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoEffectsHelperTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun everyCataloguedEffectIsFoundBackByItsIdAndIdsFallInTheirKindsRange() {
        // This is the AutoCut variant of the fx list; the name-filtered variant is tested below.
        val fx = VideoEffectsHelper.takeAvailableFxEffectsAutoCut(context)
        val time = VideoEffectsHelper.takeAvailableSpeedEffects(context)
        val transitions = VideoEffectsHelper.takeAvailableTransitionEffects(context)
        val equalizer = VideoEffectsHelper.takeAvailableEqualizerEffects(context)

        (fx + time + transitions + equalizer).forEach { provider ->
            val id = VideoEffectsHelper.getIdByEffectClass(provider.clazz)!!
            // The round trip fails if two classes share one id.
            assertEquals(provider.clazz, VideoEffectsHelper.getClassByEffectId(id))
            // The lookup goes by the class's simple name and returns an Int, so the Long id is
            // converted before comparing.
            assertEquals(id.toInt(), VideoEffectsHelper.getResIdByEffectClass(provider.clazz.simpleName))
            // The check is on javaClass, so a subclass instance would fail.
            assertEquals(provider.clazz, provider.provide().javaClass)
        }
        // The ranges by kind are: fx below 100 with type 1, speed 200 to 299 with type 3, and
        // transitions 300 to 499 with type 8. Equalizer effects are only checked by the round trip
        // above.
        assertTrue(fx.all { it.id.toLong() < 100 && it.provide().type == 1 })
        assertTrue(time.all { it.id.toLong() in 200 until 300 && it.provide().type == 3 })
        assertTrue(transitions.all { it.id.toLong() in 300 until 500 && it.provide().type == 8 })
        assertEquals(FadeTransitionDrawable::class.java, VideoEffectsHelper.getClassByEffectId(301))
        // Id 100 lies between the fx and speed ranges, so no class has it, and a class outside the
        // catalogue has no id.
        assertNull(VideoEffectsHelper.getClassByEffectId(100))
        assertNull(VideoEffectsHelper.getIdByEffectClass(String::class.java))
    }

    @Test
    fun onlyEffectsWhoseNamesAreEnabledAreOffered() {
        val zoomName = context.getString(R.string.visual_effect_zoom)

        // "unknown" matches no effect name and is dropped without an error.
        val enabled = VideoEffectsHelper.takeAvailableFxEffects(context, listOf(zoomName, "unknown"))

        assertEquals(listOf("ZoomDrawable"), enabled.map { it.clazz.simpleName })
    }
}

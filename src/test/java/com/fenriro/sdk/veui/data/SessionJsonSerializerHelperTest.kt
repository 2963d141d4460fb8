/*
 * Checks how prepareTimedEffectsForSerialization flattens an Effects holder into a list of
 * SerializableTimedEffectParams. Each entry holds the drawable's simple class name, its start, its
 * duration, a number and an extra string. The expected list keeps the visual stack's order, leaves
 * out the LUT effect and adds the speed stack's entries after the visual ones.
 */
package com.fenriro.sdk.veui.data

import android.app.Application
import android.net.Uri
import com.fenriro.sdk.effects.ve.lut.LutEffectDrawable
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.effects.ve.time.RapidEffectDrawable
import com.fenriro.sdk.effects.ve.visual.kaleidoscope.KaleidoscopeDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import java.util.Stack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The editor's timed effects as stored: colour (LUT) effects stay out, masks keep their Uri, speed effects come last. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionJsonSerializerHelperTest {

    /**
     * Start bundle with 0 as the first argument and ms as the second; each effect below passes the
     * same ms again as a plain Int.
     */
    private fun bundle(ms: Int) = TimeBundle(0, ms)

    @Test
    fun timedEffectsAreStoredByClassTimeAndType() {
        val visual = Stack<VisualTimedEffect>().apply {
            add(VisualTimedEffect(LutEffectDrawable("/luts/mono.png"), bundle(0), 0, bundle(9000), 9000))
            add(VisualTimedEffect(KaleidoscopeDrawable(), bundle(2000), 2000, bundle(5000), 5000))
            // Pushed after the kaleidoscope, so it is expected second; its Uri string becomes the
            // last field, while effects without a Uri expect an empty string.
            add(VisualTimedEffect(MaskDrawable(Uri.parse("file:///masks/rain")), bundle(1000), 1000, bundle(1500), 1500))
        }
        val speed = Stack<SpeedTimedEffect>().apply {
            add(SpeedTimedEffect(RapidEffectDrawable(), bundle(300), 300, bundle(800), 800))
        }

        // Duration is end minus start: 5000 - 2000 = 3000 for the kaleidoscope, 1500 - 1000 = 500
        // for the mask and 800 - 300 = 500 for the rapid effect; the LUT effect at 0..9000 has no
        // entry in the list.
        assertEquals(
            listOf(
                SerializableTimedEffectParams("KaleidoscopeDrawable", 2000L, 3000L, 1, ""),
                SerializableTimedEffectParams("MaskDrawable", 1000L, 500L, 4, "file:///masks/rain"),
                SerializableTimedEffectParams("RapidEffectDrawable", 300L, 500L, 3, "")
            ),
            SessionJsonSerializerHelper.prepareTimedEffectsForSerialization(Effects(visual, speed, Stack()))
        )
    }
}

/*
 * Defines a minimal MusicEffect with a fixed start, duration, volume and fades. It checks the
 * effect's timeline range and the volume obtainVolume gives at points across it. The free
 * obtainVolume function is also checked directly, without fades and with fades that overlap.
 */
package com.fenriro.sdk.ve.effects.music

import android.app.Application
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.UUID

/** A music effect's place on the timeline and its volume with fades. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicEffectVolumeTest {

    /**
     * Only start, duration, volume and fades vary; the other members are fixed, with the
     * normal-speed duration equal to the duration.
     */
    private class Track(
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val volume: Float,
        override val fadeEffect: FadeEffect
    ) : MusicEffect {
        override val uuid = ParcelUuid(UUID.randomUUID())
        override val sourceUri: Uri = Uri.EMPTY
        override val playUri: Uri = Uri.EMPTY
        override val startOnSourceMs = 0L
        override val normalSpeedEffectDurationMs = effectDurationMs
        override val equalizerEffect: EqualizerEffect? = null
    }

    @Test
    fun volumeRisesOverTheFadeInAndFallsOverTheFadeOut() {
        // On the timeline from 1000 to 9000, fading in for 2000 ms and out for 4000 ms.
        val track = Track(1000, 8000, 0.8f, FadeEffect(2000, 4000))

        // The range runs from the start to the start plus the duration: 1000 + 8000 = 9000.
        assertEquals(LongRange(1000, 9000), track.getAsTimelineRange())
        assertEquals(0f, track.obtainVolume(1000), 1e-6f)
        // The fade-in is linear: 1000 ms into a 2000 ms fade gives half of 0.8.
        assertEquals(0.4f, track.obtainVolume(2000), 1e-6f)
        // 4000 falls after the fade-in ends (3000) and before the fade-out starts (5000), so the
        // full volume applies.
        assertEquals(0.8f, track.obtainVolume(4000), 1e-6f)
        // 2000 ms before the end, inside a 4000 ms fade-out, gives half the volume.
        assertEquals(0.4f, track.obtainVolume(7000), 1e-6f)
        assertEquals(0f, track.obtainVolume(9000), 1e-6f)
    }

    @Test
    fun withoutFadesTheVolumeStaysAndOverlappingFadesTakeTheLowerLevel() {
        // With FadeEffect.EMPTY, position 0 gets the set volume 0.5, not the 0 a fade-in would
        // give there.
        assertEquals(0.5f, obtainVolume(LongRange(0, 1000), 0.5f, FadeEffect.EMPTY, 0), 1e-6f)
        // 1000 ms with fades of 1000 ms each: at 250 the fade-in gives 0.25, the fade-out 0.75.
        assertEquals(0.25f, obtainVolume(LongRange(0, 1000), 1f, FadeEffect(1000, 1000), 250), 1e-6f)
    }
}

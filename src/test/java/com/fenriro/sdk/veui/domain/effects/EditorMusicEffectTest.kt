package com.fenriro.sdk.veui.domain.effects

import android.app.Application
import android.net.Uri
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.UUID

/** Music effects: their time on the timeline under speed effects, and the played part of the source. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorMusicEffectTest {

    private class Speed(override val speed: Float) : SpeedEffectDrawable {
        override val type = 3
        override val name = "speed"
        override val uuid: UUID = UUID.randomUUID()
    }

    private fun speed(value: Float, startMs: Int, endMs: Int) =
        SpeedTimedEffect(Speed(value), TimeBundle(0, startMs), startMs, TimeBundle(0, endMs), endMs)

    // 15000 ms of a 60000 ms track from 30000 ms, placed at 2000 ms of the timeline.
    private val track = TrackData(
        id = UUID.randomUUID(),
        title = "Song",
        localUri = Uri.parse("file:///music/song.mp3"),
        artist = "Band",
        fromMs = 30_000L,
        toMs = 45_000L,
        durationMs = 60_000L
    )
    private val effect = track.toMusicEffect().copy(startOnTimelineMs = 2000L)

    @Test
    fun aTrackBecomesAnEffectPlayingItsRange() {
        assertEquals(30_000L, effect.startOnSourceMs)
        assertEquals(15_000L, effect.normalSpeedEffectDurationMs)
        assertEquals(15_000L, effect.effectDurationMs)
        assertEquals(MusicEffectType.TRACK, effect.type)
        assertEquals(track.localUri, effect.playUri)
        assertEquals("Song - Band", effect.extendedName)
        assertEquals("Song", effect.copy(sourceArtist = null).extendedName)
        assertEquals(0.5f, effect.getPositionRange().lower)
        assertEquals(0.75f, effect.getPositionRange().upper)
    }

    @Test
    fun speedEffectsUnderTheMusicChangeItsTimeOnTheTimeline() {
        // 4000..8000 ms of the timeline play twice as fast, in 2000 ms: the 15000 ms of music end
        // 2000 ms further on the timeline.
        assertEquals(17_000L, effect.recalculateEffect(listOf(speed(2f, 4000, 8000))).effectDurationMs)
        // Half speed on 4000..6000 plays it in 4000 ms: the music ends 2000 ms earlier.
        assertEquals(13_000L, effect.recalculateEffect(listOf(speed(0.5f, 4000, 6000))).effectDurationMs)
        // A speed effect after the music leaves it as it is.
        assertEquals(15_000L, effect.recalculateEffect(listOf(speed(2f, 20_000, 25_000))).effectDurationMs)
        assertEquals(15_000L, effect.recalculateEffect(emptyList()).effectDurationMs)
    }

    @Test
    fun loadedWaveDataIsNoChange() {
        val withWave = effect.copy(waveData = SoundRawData(44_100, 1, listOf<Short>(100, -200)))

        assertFalse(effect.notEqual(withWave))
        assertTrue(effect.notEqual(effect.copy(volume = 0.5f)))
    }
}

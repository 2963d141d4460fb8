/*
 * Builds AudioSourcesMixer instances over sources placed by start time and duration and feeds them
 * little-endian 16-bit samples. Every chunk the mixer emits is recorded with its timestamp. The
 * tests check that a gap is filled with silence stamped where it starts, including a gap that ends
 * half a frame past a whole frame. They also check that mixing waits until the single buffer is
 * released and then scales samples by the source volume.
 */
package com.fenriro.sdk.core.media

import android.app.Application
import com.fenriro.sdk.core.domain.Rational
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Audio of sources placed on a time line: gaps are filled with silence, chunks wait for a free buffer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioSourcesMixerTest {

    /**
     * Gives an exact time of count divided by the audio sample rate, so timestamps compare without
     * rounding.
     */
    private fun frames(count: Long) = Rational(count, RecordingParams.audioSampleRate.toLong())

    private fun samples(vararg values: Short, timeSec: Rational = Rational()) = SimpleAudioSamplesHolder(
        timeSec,
        ByteBuffer.allocate(values.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
            values.forEach { putShort(it) }
            flip()
        }
    )

    /**
     * Reads the chunk through a little-endian duplicate so its position is unchanged, and pairs it
     * with the chunk's timestamp.
     */
    private fun AudioSamplesHolder.contents(): Pair<Rational, List<Short>> {
        val shorts = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        return timestampSec to List(shorts.remaining()) { shorts.get(it) }
    }

    /** Mixes two sources of two frames each, the first at 0 and the second at [secondStart]. */
    private fun mixTwoSources(secondStart: Rational): Pair<AudioSourcesMixer, List<Pair<Rational, List<Short>>>> {
        val first = AudioSourcesMixer.Source(startSec = frames(0), durationSec = frames(2), volume = 1f)
        val second = AudioSourcesMixer.Source(startSec = secondStart, durationSec = frames(2), volume = 1f)
        val out = mutableListOf<Pair<Rational, List<Short>>>()
        // Each chunk is released once recorded, so its buffer can be reused for the next chunk.
        val mixer = AudioSourcesMixer(listOf(first, second)) { chunk ->
            out += chunk.contents()
            chunk.release()
        }

        // Four samples make two frames, as the expected silence of four zeros over frames(2) to
        // frames(4) shows. So the first source fills its two frames exactly.
        mixer.addSamples(first.uuid, samples(1, -1, 2, -2))
        mixer.addSamples(second.uuid, samples(3, -3, 4, -4))
        return mixer to out
    }

    @Test
    fun gapBetweenSourcesIsSilenceStampedWhereItStarts() {
        val (mixer, out) = mixTwoSources(frames(4))

        // The first source ends at frames(2) and the second starts at frames(4). The two frames
        // between them come out as four zeros stamped at frames(2).
        assertEquals(
            listOf(
                frames(0) to listOf<Short>(1, -1, 2, -2),
                frames(2) to listOf<Short>(0, 0, 0, 0),
                frames(4) to listOf<Short>(3, -3, 4, -4)
            ),
            out
        )
        // After the second source's two frames, the mixer's clock stands at frames(6).
        assertEquals(frames(6), mixer.currentTimestampSec)
    }

    /**
     * The timeout makes the test fail instead of hanging if a gap that is not a whole number of
     * frames keeps the mixer from moving on.
     */
    @Test(timeout = 20_000)
    fun aGapThatEndsInsideASampleIsFilledAndTheNextSourceStillPlays() {
        // Half a frame (two bytes) past a whole frame.
        val secondStart = frames(4) + Rational(1, 2L * RecordingParams.audioSampleRate)

        val (_, out) = mixTwoSources(secondStart)

        // The gap still yields one four-sample silence chunk at frames(2), and the second source
        // is stamped at its exact, unrounded start.
        assertEquals(
            listOf(
                frames(0) to listOf<Short>(1, -1, 2, -2),
                frames(2) to listOf<Short>(0, 0, 0, 0),
                secondStart to listOf<Short>(3, -3, 4, -4)
            ),
            out
        )
    }

    @Test
    fun mixingWaitsForAFreeBufferAndScalesByTheSourceVolume() {
        val source = AudioSourcesMixer.Source(volume = 0.5f)
        val held = mutableListOf<AudioSamplesHolder>()
        val out = mutableListOf<Pair<Rational, List<Short>>>()
        // With one buffer, and a callback that keeps each chunk without releasing it, the second
        // addSamples finds no free buffer.
        val mixer = AudioSourcesMixer(listOf(source), DefaultMediaBufferProvider(1)) { chunk ->
            held += chunk
            out += chunk.contents()
        }

        mixer.addSamples(source.uuid, samples(100, -100))
        mixer.addSamples(source.uuid, samples(300, -300, timeSec = frames(1)))
        // Only the first chunk has come out, and the mixer reports that it is waiting.
        assertEquals(1, out.size)
        assertTrue(mixer.isWaitingForBuffer)

        // Releasing the held chunk frees the only buffer, and flush then mixes the waiting
        // samples.
        held.first().release()
        mixer.flush()

        // Volume 0.5 halves each sample: 100 becomes 50 and 300 becomes 150. The second chunk
        // keeps its frames(1) time.
        assertEquals(listOf(frames(0) to listOf<Short>(50, -50), frames(1) to listOf<Short>(150, -150)), out)
    }
}

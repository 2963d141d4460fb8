/*
 * Checks TimeUtils converting ms to ns at a speed and correcting a time by speed. It also checks
 * byte counts and buffer positions for 16-bit PCM, and bytes per sample by encoding, where a
 * compressed encoding throws.
 */
package com.fenriro.sdk.ve.ext

import android.media.AudioFormat
import org.junit.Assert.assertEquals
import org.junit.Test

/** Play times at a speed and positions in 16-bit PCM buffers. */
class TimeUtilsTest {

    @Test
    fun speedShortensOrStretchesThePlayTime() {
        // 1 ms is 1,000,000 ns; speed 2 halves it and speed 0.5 doubles it.
        assertEquals(500_000L, TimeUtils.milli2nanoWithSpeed(1, 2f))
        assertEquals(2_000_000L, TimeUtils.milli2nanoWithSpeed(1, 0.5f))
        assertEquals(1_000_000L, TimeUtils.milli2nanoWithSpeed(1, 1f))
        // 300,000 divided by speed 2 gives 150,000.
        assertEquals(150_000L, TimeUtils.getCorrectedTime(300_000, 2f))
    }

    @Test
    fun audioBuffersAreSizedAndIndexedBySamples() {
        // 44100 Hz stereo 16-bit: 176400 bytes a second.
        assertEquals(176_400, TimeUtils.allocateAudioBuffer(1_000_000_000L, 2, 44_100).capacity())
        // The usual buffer matches 2 channels at 44100 Hz: one second gives 176400 bytes.
        assertEquals(176_400, TimeUtils.allocateUsualAudioBuffer(1_000_000_000L).capacity())
        // A sample partly covered counts whole.
        assertEquals(4, TimeUtils.allocateAudioBuffer(1L, 2, 44_100).capacity())
        // 0.5 s times 176400 bytes a second gives 88200.
        assertEquals(88_200, TimeUtils.audioTimeSec2BufferPosition(0.5, 2, 44_100))
        // 10 ms is 441 samples of 4 bytes: 1764 bytes, 1024 in whole blocks of 1024.
        assertEquals(1764, TimeUtils.audioTimeNanoSec2BufferPositionBlocked(10_000_000L, 4))
        assertEquals(1024, TimeUtils.audioTimeNanoSec2BufferPositionBlocked(10_000_000L, 1024))
    }

    @Test
    fun sampleSizesFollowTheEncoding() {
        // 16-bit PCM is 2 bytes, 8-bit is 1 and float is 4.
        assertEquals(2, TimeUtils.getBytesPerSample(AudioFormat.ENCODING_PCM_16BIT))
        assertEquals(1, TimeUtils.getBytesPerSample(AudioFormat.ENCODING_PCM_8BIT))
        assertEquals(4, TimeUtils.getBytesPerSample(AudioFormat.ENCODING_PCM_FLOAT))
    }

    @Test(expected = IllegalArgumentException::class)
    fun compressedEncodingsHaveNoSampleSize() {
        // AAC is compressed, so no byte count per sample exists and an IllegalArgumentException is
        // expected.
        TimeUtils.getBytesPerSample(AudioFormat.ENCODING_AAC_LC)
    }
}

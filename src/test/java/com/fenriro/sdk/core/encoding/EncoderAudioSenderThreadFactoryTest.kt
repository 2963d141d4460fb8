/*
 * Starts the SDK's audio sender thread over a fake encoder and pushes little-endian 16-bit samples
 * through its sender. It then requests a stop and waits for the finished callback. Finally it
 * compares the timestamps, in microseconds, and the sample values the encoder received, for one
 * source and for two mixed sources.
 */
package com.fenriro.sdk.core.encoding

import android.app.Application
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.sumOf
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Recording audio: samples pushed through the sender are mixed by the SDK's AudioSourcesMixer and
 * reach the encoder stamped in microseconds, then the encoder is stopped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EncoderAudioSenderThreadFactoryTest {

    /** What the encoder got: (time in us, 16-bit samples). */
    private class Encoded : AudioEncoderThread.Encoder {
        /**
         * Each entry pairs a presentation time in microseconds with the 16-bit values decoded from
         * that buffer.
         */
        val chunks = mutableListOf<Pair<Long, List<Short>>>()
        var stopped = false

        override fun processBuffer(buffer: ByteBuffer, presentationTimeUs: Long) {
            // duplicate leaves the encoder's buffer position untouched, but the copy's byte order
            // is big-endian, so little-endian is set again before reading shorts.
            val samples = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            chunks += presentationTimeUs to List(samples.remaining()) { samples.get(it) }
        }

        override fun stopEncoding() {
            stopped = true
        }
    }

    /**
     * Each value takes two bytes. flip makes the buffer readable from 0 up to the bytes written.
     */
    private fun samples(timeSec: Rational, vararg values: Short) = SimpleAudioSamplesHolder(
        timeSec,
        ByteBuffer.allocate(values.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
            values.forEach { putShort(it) }
            flip()
        }
    )

    /**
     * The steps run in a fixed order: start, send, requestStop, then wait up to 5 s for the
     * finished callback before checking that stopEncoding ran. The sender must already exist right
     * after startAndGet, or checkNotNull fails.
     */
    private fun record(sources: List<AudioEncodeSourceParams>, send: (AudioDataSender) -> Unit): Encoded {
        val encoder = Encoded()
        val finished = CountDownLatch(1)
        val thread = EncoderAudioSenderThreadFactory(sources).startAndGet(encoder) { finished.countDown() }
        send(checkNotNull(thread.sender))
        thread.requestStop()
        assertTrue(finished.await(5, TimeUnit.SECONDS))
        assertTrue(encoder.stopped)
        return encoder
    }

    @Test
    fun singleSourcePassesThroughWithItsTimeRoundedToMicroseconds() {
        val source = AudioEncodeSourceParams.BufferAudio()
        // Two thirds of a second, summed from exact thirds, is 666_666.67 us.
        val time = listOf(Rational(1, 3), Rational(1, 3)).sumOf { it }

        val encoded = record(listOf(source)) { it.sendAudioData(source.id, samples(time, 100, -100)) }

        assertEquals(listOf(666_667L to listOf<Short>(100, -100)), encoded.chunks)
    }

    @Test
    fun twoSourcesAreAddedSampleBySampleAndClippedTo16Bits() {
        val a = AudioEncodeSourceParams.BufferAudio()
        val b = AudioEncodeSourceParams.BufferAudio()

        // Both sources send at 1/4 s, which is 250_000 us, so they mix into one chunk.
        val encoded = record(listOf(a, b)) { sender ->
            sender.sendAudioData(a.id, samples(Rational(1, 4), 20_000, -20_000, 300, 5))
            sender.sendAudioData(b.id, samples(Rational(1, 4), 20_000, -20_000, -100, 5))
        }

        // 20000 + 20000 = 40000 clips to 32767, and -40000 clips to -32768. 300 - 100 = 200 and 5
        // + 5 = 10 pass unchanged.
        assertEquals(listOf(250_000L to listOf<Short>(32_767, -32_768, 200, 10)), encoded.chunks)
    }
}

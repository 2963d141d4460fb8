/*
 * Drives AndroidAudioDecoder and AndroidMovieDecoder over Robolectric's ShadowMediaExtractor and
 * ShadowMediaCodec. addFile registers a track with a format and raw bytes under a file URI.
 * addCopyingDecoder registers a codec for a MIME type that copies each input chunk to output, or
 * throws instead when given a failure. Listener classes record what the decoders hand back, so
 * tests can check buffer flow control, error reporting, and the video meta, format and seek
 * events. Codecs are cleared after each test, so every test adds the decoders it needs.
 */
package com.fenriro.sdk.ve.media

import android.app.Application
import android.media.AudioFormat
import android.media.MediaFormat
import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.nio.ByteBuffer

/**
 * The platform decoders on Robolectric's MediaExtractor and MediaCodec, whose codec copies each
 * sample through unchanged.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidDecodersTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Codec registrations in ShadowMediaCodec are static; clearing them keeps one test's
        // decoders out of the next.
        ShadowMediaCodec.clearCodecs()
    }

    private fun addFile(name: String, format: MediaFormat, data: ByteArray): Uri {
        val uri = Uri.parse("file:///media/$name")
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri, null), format, data)
        return uri
    }

    /**
     * Input and output buffers are both chunkBytes long, so data moves in chunks of that size;
     * with failure set, every chunk throws before anything is copied.
     */
    private fun addCopyingDecoder(mime: String, chunkBytes: Int, failure: RuntimeException? = null) {
        ShadowMediaCodec.addDecoder(mime, ShadowMediaCodec.CodecConfig(chunkBytes, chunkBytes) { input, output ->
            failure?.let { throw it }
            output.put(input)
        })
    }

    /**
     * Mono 8 kHz raw audio whose bytes are 0, 1, 2… wrapped by toByte.
     */
    private fun audioFile(name: String, bytes: Int): Uri = addFile(name, MediaFormat().apply {
        setString(MediaFormat.KEY_MIME, "audio/raw")
        setInteger(MediaFormat.KEY_SAMPLE_RATE, 8_000)
        setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1)
    }, ByteArray(bytes) { it.toByte() })

    /**
     * Records each decoded buffer's index, which the test later hands back to releaseBuffer, and
     * sums the reported sample counts.
     */
    private class AudioFrames : AudioDecoder.FrameListener {
        val indices = mutableListOf<Int>()
        var samples = 0

        override fun onBufferQueueStatusUpdated(newValue: Int) = Unit

        override fun onAudioBufferDecoded(
            format: AudioDecoder.Format,
            dataIndex: Int,
            buffer: ByteBuffer,
            presentationTimeSec: Rational,
            numSamples: Int
        ) {
            indices += dataIndex
            samples += numSamples
        }
    }

    /**
     * 16-bit mono at 8 kHz means 2 bytes per sample, so a 4096-byte buffer holds 2048 samples.
     */
    private val mono16 = AudioDecoder.Format(AudioFormat.ENCODING_PCM_16BIT, 1, 8_000)

    @Test
    fun audioPausesWithoutFreeBufferAndGoesOnOnceTheyAreBack() {
        addCopyingDecoder("audio/raw", 4_096)
        val frames = AudioFrames()
        // Ten chunks of 4096 bytes each.
        val decoder = AndroidAudioDecoder(context, audioFile("long.wav", 10 * 4_096), null, frames, mono16, false)

        // The listener never releases buffers, so play stops with PAUSED once 8 buffers are held.
        assertEquals(MediaDecoder.PlayResult.PAUSED, decoder.play())
        assertEquals(8, frames.indices.size)

        // Copies the list before iterating, since the listener keeps appending to it.
        frames.indices.toList().forEach(decoder::releaseBuffer)
        assertEquals(MediaDecoder.PlayResult.FINISHED, decoder.play())
        assertEquals(10, frames.indices.size)
        // 10 chunks × 4096 bytes / 2 bytes per sample = 20480 samples.
        assertEquals(10 * 4_096 / 2, frames.samples)
        decoder.clear()
    }

    @Test
    fun decodersReportFailuresAndMissingTracks() {
        addCopyingDecoder("audio/raw", 4_096, IllegalStateException("codec broke"))
        val audio = AndroidAudioDecoder(context, audioFile("broken.wav", 4_096), null, AudioFrames(), mono16, false)
        // The codec's exception surfaces as PlayResult.ERROR rather than being thrown, and it is
        // logged under the decoder's tag.
        assertEquals(MediaDecoder.PlayResult.ERROR, audio.play())
        assertTrue(ShadowLog.getLogsForTag("AndroidAudioDecoder").any { it.msg == "Audio decoding failed" })
        audio.clear()

        val noVideo = audioFile("song.wav", 16)
        val error = runCatching {
            // The file has only an audio track, so the movie decoder's constructor throws an
            // IOException naming the URI.
            AndroidMovieDecoder(context, noVideo, DecoderOutputBuffer { _, _, _, _, _ -> }, VideoEvents())
        }.exceptionOrNull()
        assertTrue(error is IOException)
        assertEquals("No video track in $noVideo", error?.message)
    }

    /**
     * Records callbacks as strings in call order; requestDrawParams answers with center crop and a
     * 4x2 size.
     */
    private class VideoEvents : VideoDecoder.FormatListener {
        val events = mutableListOf<String>()

        override fun onVideoFormatLoaded(decodeParams: DecodeParams) {
            events += "format ${decodeParams.displayWidth}x${decodeParams.displayHeight}"
        }

        override fun requestDrawParams() =
            VideoDecoder.FormatListener.FormatDrawParams(VideoDrawParams(VideoScaleType.CenterCrop), Size(4, 2))

        override fun onMetaReceived(meta: LongRange, token: Int) {
            events += "meta $meta $token"
        }

        override fun onSeekPerformed(token: Long) {
            events += "seek $token"
        }
    }

    @Test
    fun videoHandsEachFrameToItsListenerAndReportsSeeks() {
        addCopyingDecoder("video/avc", 12)
        val uri = addFile("clip.mp4", MediaFormat().apply {
            setString(MediaFormat.KEY_MIME, "video/avc")
            setInteger(MediaFormat.KEY_WIDTH, 4)
            setInteger(MediaFormat.KEY_HEIGHT, 2)
            setInteger(MediaFormat.KEY_ROTATION, 90)
            setLong(MediaFormat.KEY_DURATION, 1_000_000)
        }, ByteArray(3 * 12))
        val listener = VideoEvents()
        val sizes = mutableListOf<Int>()
        lateinit var decoder: AndroidMovieDecoder
        // lateinit lets the output callback release each buffer on the decoder being built, so
        // play never runs short of buffers.
        decoder = AndroidMovieDecoder(context, uri, DecoderOutputBuffer { _, index, buffer, _, _ ->
            sizes += buffer.remaining()
            decoder.releaseBuffer(index)
        }, listener)

        assertEquals(MediaDecoder.PlayResult.FINISHED, decoder.play())
        // Each of the three samples arrives as a whole 12-byte buffer.
        assertEquals(listOf(12, 12, 12), sizes)
        // The target is in microseconds: half of the 1,000,000 µs duration.
        decoder.seekTo(500_000)
        assertEquals(MediaDecoder.PlayResult.FINISHED, decoder.play())
        // Meta arrives first, carrying the 0..1000000 µs range and 90 as the token; the 4x2 format
        // follows.
        assertEquals("meta 0..1000000 90", listener.events.first())
        assertEquals("format 4x2", listener.events[1])
        // After the second play, the seek is reported with its target as the token.
        assertEquals("seek 500000", listener.events.last())
        decoder.clear()
    }
}

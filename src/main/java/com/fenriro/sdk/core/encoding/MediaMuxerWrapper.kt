/*
 * Turns surface video and thread-produced PCM audio into an MP4, with an optional second MP4 that
 * holds only the audio. A drain thread moves encoded video out of the video codec, while the audio
 * thread pushes PCM through the inner AudioEncoder, which feeds and drains the AAC codec. Both
 * paths write through writeSample under one lock; samples are buffered until every expected track
 * is added and the muxer starts. Each path marks itself done at its end of stream or on failure,
 * and the last one to finish runs completeIfDone, which stops and releases everything, reports the
 * files and opens finishLatch.
 */
package com.fenriro.sdk.core.encoding

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.util.Log
import android.util.Size
import android.view.Surface
import com.fenriro.sdk.core.MediaEncodingCompletedListener
import com.fenriro.sdk.core.encoding.sync.EncoderAudioVideoStartSync
import com.fenriro.sdk.core.encoding.sync.EncoderVideoAudioSync
import com.fenriro.sdk.core.encoding.sync.EncoderVideoSync
import com.fenriro.sdk.core.media.RecordingParams
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch

/**
 * Encodes video drawn into [inputSurface] and the audio of an [AudioEncoderThread] into an MP4
 * file. The audio can also be written alone to [AudioEncodeData.extraAudioSourceUri].
 *
 * Use: [prepare], draw into [inputSurface] (calling [frameAvailableSoon] per frame) after
 * [startRecording], then [stopRecording] and [waitForFinish]. When a file is complete (or failed)
 * the listener gets it with its size; a recording without any video frame is reported with size
 * -1 and its empty file deleted.
 *
 * @param orientationHint rotation in degrees stored in the file, or null for none
 * @param speed recording speed; sets the bitrate when [videoFormat] is null
 * @param videoFormat encoder format, or null to derive it from [size], [speed] and
 * [useHevcIfPossible]
 */
class MediaMuxerWrapper(
    private val completedListener: MediaEncodingCompletedListener?,
    private val audioThreadFactory: AudioEncoderThreadFactory,
    private val outputPath: String,
    private val audioData: AudioEncodeData,
    private val videoSync: EncoderVideoSync?,
    private val orientationHint: Int?,
    private val speed: Float,
    private val videoFormat: MediaFormat?,
    private val size: Size,
    private val useHevcIfPossible: Boolean
) {

    private val hasAudio = !audioData.isEmpty()

    /**
     * Null when the URI is EMPTY or has no path; then no extra file is written or reported.
     */
    private val extraAudioPath: String? =
        audioData.extraAudioSourceUri.takeIf { it != Uri.EMPTY }?.path

    /**
     * Set when the microphone is recorded, so video waits for the first audio.
     */
    val startSync: EncoderAudioVideoStartSync? =
        if (audioData.sources.any { it is AudioEncodeSourceParams.Mic }) EncoderAudioVideoStartSync() else null

    /**
     * System.nanoTime() at [startRecording]: the origin for speed-scaled frame times.
     */
    var recordBaseFrame: Long = 0L
        private set

    lateinit var inputSurface: Surface
        private set

    private var videoEncoder: MediaCodec? = null
    private var audioEncoder: MediaCodec? = null
    private var muxer: MediaMuxer? = null
    private var extraAudioMuxer: MediaMuxer? = null
    private var audioThread: AudioEncoderThread? = null
    private var drainThread: Thread? = null

    /**
     * Guards track indices, start and done flags, error and pendingSamples, which the drain
     * thread, the audio thread and callers of stop or fail all touch.
     */
    private val muxerLock = Any()
    private var videoTrack = -1
    private var audioTrack = -1
    private var extraAudioTrack = -1
    private var muxerStarted = false
    private var extraMuxerStarted = false
    private var videoDone = false
    /**
     * Without audio the audio side counts as already done, so completion waits only for video.
     */
    private var audioDone = !hasAudio
    private var finished = false
    private var error: Throwable? = null
    private var samplesWritten = false
    private val pendingSamples = ArrayList<PendingSample>()

    /**
     * Read without the lock by the encoding loops so they stop promptly after any failure.
     */
    @Volatile
    private var failed = false

    private val finishLatch = CountDownLatch(1)
    /**
     * With no audio the count is zero and waitForAudioFinished returns at once.
     */
    private val audioFinishedLatch = CountDownLatch(if (hasAudio) 1 else 0)

    private class PendingSample(val isVideo: Boolean, val data: ByteBuffer, val info: MediaCodec.BufferInfo)

    /**
     * Creates the encoders and the muxer; the input surface exists afterwards.
     */
    @Throws(IOException::class)
    fun prepare() {
        val format = videoFormat ?: RecordingParams.prepareVideoFormatForRecording(useHevcIfPossible, size, speed)
        try {
            videoEncoder = MediaCodec.createEncoderByType(requireNotNull(format.getString(MediaFormat.KEY_MIME))).apply {
                configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                // MediaCodec allows the input surface to be created only after configure and
                // before start.
                this@MediaMuxerWrapper.inputSurface = createInputSurface()
                start()
            }
            muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4).apply {
                orientationHint?.let { setOrientationHint(it) }
            }
            if (hasAudio) {
                audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC).apply {
                    configure(createAudioFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    start()
                }
                extraAudioPath?.let {
                    extraAudioMuxer = MediaMuxer(it, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                }
            }
        } catch (e: IOException) {
            // Anything already created is released before the error is rethrown; runtime errors
            // are wrapped so callers handle a single exception type.
            releaseAll()
            throw e
        } catch (e: RuntimeException) {
            releaseAll()
            throw IOException("Cannot prepare encoders for $outputPath", e)
        }
    }

    private fun createAudioFormat(): MediaFormat =
        MediaFormat.createAudioFormat(
            MediaFormat.MIMETYPE_AUDIO_AAC, RecordingParams.audioSampleRate, RecordingParams.channelCount
        ).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, AUDIO_MAX_INPUT_SIZE)
        }

    /**
     * Starts writing out video and starts the audio thread.
     */
    fun startRecording() {
        // Taken before the threads start, so every frame time is measured from the same origin.
        recordBaseFrame = System.nanoTime()
        drainThread = Thread({ drainVideo() }, "VideoEncoderDrain").also { it.start() }
        if (hasAudio) {
            // The listener only opens the audio latch; the file itself is completed from
            // stopEncoding.
            audioThread = audioThreadFactory.startAndGet(AudioEncoder()) {
                audioFinishedLatch.countDown()
            }
        }
    }

    /**
     * Where the audio of [AudioEncodeSourceParams.BufferAudio] sources goes, once recording has
     * started; null without audio.
     */
    fun getAudioSender(): AudioDataSender? = audioThread?.sender

    /**
     * Tells that a frame was swapped into the input surface.
     *
     * @throws IllegalStateException when encoding has failed
     */
    fun frameAvailableSoon() {
        check(!failed) { "Video encoding failed: $error" }
        check(!finished) { "Recording of $outputPath is finished" }
    }

    /**
     * Ends the video stream and asks the audio thread to finish. Returns at once; see
     * [waitForFinish].
     */
    fun stopRecording() {
        try {
            // After the end-of-stream signal, the drain thread receives the final buffer and exits
            // its loop.
            videoEncoder?.signalEndOfInputStream()
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Cannot end the video stream", e)
            onVideoEncodingFailed()
        }
        audioThread?.requestStop()
    }

    /**
     * Blocks until the audio thread has finished.
     */
    fun waitForAudioFinished() {
        audioFinishedLatch.await()
    }

    /**
     * Blocks until the file is complete and the listener was told.
     */
    fun waitForFinish() {
        finishLatch.await()
    }

    /**
     * Abandons the recording after the video encoder failed; the listener gets the error.
     */
    fun onVideoEncodingFailed() {
        fail(IllegalStateException("Video encoding failed for $outputPath"))
    }

    /**
     * Only the first cause is kept; marking both sides done lets completeIfDone finish now,
     * without waiting for the codecs to drain.
     */
    private fun fail(cause: Throwable) {
        synchronized(muxerLock) {
            if (error == null) error = cause
        }
        failed = true
        audioThread?.requestStop()
        synchronized(muxerLock) {
            videoDone = true
            audioDone = true
        }
        completeIfDone()
    }

    private fun drainVideo() {
        val codec = videoEncoder ?: return
        val info = MediaCodec.BufferInfo()
        try {
            while (!failed) {
                // Waits up to 10 ms for output, so the loop rechecks failed regularly.
                val index = codec.dequeueOutputBuffer(info, DRAIN_TIMEOUT_US)
                when {
                    index == MediaCodec.INFO_TRY_AGAIN_LATER -> continue
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> onTrackFormat(true, codec.outputFormat)
                    index >= 0 -> {
                        val data = codec.getOutputBuffer(index)
                        // Codec config data is not written as a sample; the muxer gets it from the
                        // track format.
                        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                            info.size = 0
                        }
                        if (info.size > 0 && data != null) {
                            writeSample(true, data, info)
                            // videoSync hears only about frames that were actually written.
                            videoSync?.onFrameEncoded()
                        }
                        codec.releaseOutputBuffer(index, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                    }
                }
            }
        } catch (e: RuntimeException) {
            Log.e(TAG, "Video encoder failed", e)
            fail(e)
            return
        }
        // Reached only at end of stream or after a failure set elsewhere.
        synchronized(muxerLock) {
            videoDone = true
        }
        completeIfDone()
    }

    /**
     * Audio encoder side used by the audio thread; runs on that thread.
     */
    private inner class AudioEncoder : AudioEncoderThread.Encoder {

        private val info = MediaCodec.BufferInfo()

        override fun processBuffer(buffer: ByteBuffer, presentationTimeUs: Long) {
            val codec = audioEncoder ?: return
            // The start sync takes nanoseconds, e.g. 1,500,000 µs becomes 1,500,000,000 ns.
            startSync?.onAudioStarted(presentationTimeUs * 1000)
            var timeUs = presentationTimeUs
            try {
                while (buffer.hasRemaining() && !failed) {
                    val index = codec.dequeueInputBuffer(DRAIN_TIMEOUT_US)
                    // With no free input buffer, draining output frees the codec so a later
                    // dequeue can succeed.
                    if (index < 0) {
                        drain(codec, false)
                        continue
                    }
                    val input = requireNotNull(codec.getInputBuffer(index))
                    input.clear()
                    // A block larger than one input buffer is split, e.g. 8192 bytes into input
                    // buffers of 4096 go in two rounds.
                    val count = minOf(buffer.remaining(), input.remaining())
                    // The bounded duplicate copies exactly count bytes without touching buffer's
                    // limit; its position is then advanced by hand.
                    val chunk = buffer.duplicate()
                    chunk.limit(chunk.position() + count)
                    input.put(chunk)
                    buffer.position(buffer.position() + count)
                    codec.queueInputBuffer(index, 0, count, timeUs, 0)
                    // Each piece gets its own timestamp, moved forward by the duration of the
                    // bytes already queued.
                    timeUs += RecordingParams.audioBufferPosition2TimeNanoSec(count) / 1000
                    drain(codec, false)
                }
            } catch (e: RuntimeException) {
                Log.e(TAG, "Audio encoder failed", e)
                fail(e)
            }
            (videoSync as? EncoderVideoAudioSync)?.setAudioEncoded()
        }

        override fun stopEncoding() {
            val codec = audioEncoder
            if (codec != null && !failed) {
                try {
                    // Waits for a free input buffer to carry the end-of-stream flag, draining
                    // output while it waits.
                    var index = codec.dequeueInputBuffer(DRAIN_TIMEOUT_US)
                    while (index < 0 && !failed) {
                        drain(codec, false)
                        index = codec.dequeueInputBuffer(DRAIN_TIMEOUT_US)
                    }
                    if (index >= 0) {
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        // Blocks until the codec emits its final buffer, so all audio reaches the
                        // muxer before audioDone is set.
                        drain(codec, true)
                    }
                } catch (e: RuntimeException) {
                    Log.e(TAG, "Audio encoder failed at the end", e)
                    fail(e)
                }
            }
            (videoSync as? EncoderVideoAudioSync)?.setAudioEncoded()
            synchronized(muxerLock) {
                audioDone = true
            }
            completeIfDone()
        }

        /**
         * Writes out the available output; with [untilEnd] it waits for the end of the stream.
         */
        private fun drain(codec: MediaCodec, untilEnd: Boolean) {
            while (!failed) {
                // Without untilEnd the dequeue does not wait, so the caller goes back to feeding
                // input.
                val index = codec.dequeueOutputBuffer(info, if (untilEnd) DRAIN_TIMEOUT_US else 0L)
                when {
                    // While waiting for the end, an empty poll just tries again.
                    index == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!untilEnd) return
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> onTrackFormat(false, codec.outputFormat)
                    index >= 0 -> {
                        val data = codec.getOutputBuffer(index)
                        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                            info.size = 0
                        }
                        if (info.size > 0 && data != null) {
                            writeSample(false, data, info)
                        }
                        codec.releaseOutputBuffer(index, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                    }
                }
            }
        }
    }

    private fun onTrackFormat(isVideo: Boolean, format: MediaFormat) {
        synchronized(muxerLock) {
            // After releaseAll the muxer is null and late format changes are ignored.
            val mainMuxer = muxer ?: return
            if (isVideo) {
                videoTrack = mainMuxer.addTrack(format)
            } else {
                audioTrack = mainMuxer.addTrack(format)
                // The audio-only muxer has one track, so it can start as soon as that track
                // exists.
                extraAudioMuxer?.let {
                    extraAudioTrack = it.addTrack(format)
                    it.start()
                    extraMuxerStarted = true
                }
            }
            // MediaMuxer needs every track before start, so it waits for video plus audio when
            // audio is expected.
            if (videoTrack >= 0 && (!hasAudio || audioTrack >= 0)) {
                mainMuxer.start()
                muxerStarted = true
                // Buffered samples are written in their arrival order once writing is possible.
                pendingSamples.forEach { writeToMuxer(it.isVideo, it.data, it.info) }
                pendingSamples.clear()
            }
        }
    }

    private fun writeSample(isVideo: Boolean, data: ByteBuffer, info: MediaCodec.BufferInfo) {
        // Restricts the codec buffer to this sample's bytes.
        data.position(info.offset)
        data.limit(info.offset + info.size)
        synchronized(muxerLock) {
            if (!isVideo && extraMuxerStarted) {
                // The duplicate keeps data's position intact for the main muxer write below.
                extraAudioMuxer?.writeSampleData(extraAudioTrack, data.duplicate(), info)
            }
            if (muxerStarted) {
                writeToMuxer(isVideo, data, info)
            } else {
                // Kept until every track is known and the muxer can start.
                val copy = ByteBuffer.allocate(info.size)
                // A copy is needed because the codec buffer goes back to the codec when this call
                // returns; the copy starts at offset 0.
                copy.put(data.duplicate())
                copy.flip()
                val copyInfo = MediaCodec.BufferInfo().apply {
                    set(0, info.size, info.presentationTimeUs, info.flags)
                }
                pendingSamples.add(PendingSample(isVideo, copy, copyInfo))
            }
        }
    }

    private fun writeToMuxer(isVideo: Boolean, data: ByteBuffer, info: MediaCodec.BufferInfo) {
        muxer?.writeSampleData(if (isVideo) videoTrack else audioTrack, data, info)
        // Tells completeIfDone whether the file has any real content.
        samplesWritten = true
    }

    /**
     * Closes the files once both streams ended, then reports them.
     */
    private fun completeIfDone() {
        // Minus one is the size reported for a file that was not produced.
        var mainSize = -1L
        var extraSize = -1L
        var failure: Throwable? = null
        synchronized(muxerLock) {
            // Runs once, and only after both sides are done, whichever thread gets here last.
            if (finished || !videoDone || !audioDone) return
            finished = true
            if (!muxerStarted && videoTrack >= 0 && error == null) {
                // The audio stream ended without any output: the file gets the video alone.
                muxer?.start()
                muxerStarted = true
                // Pending audio is dropped because there is no audio track to write it to.
                pendingSamples.filter { it.isVideo }.forEach { writeToMuxer(true, it.data, it.info) }
                pendingSamples.clear()
            }
            // Decided before release, because releaseAll also clears the muxer.
            val written = muxerStarted && samplesWritten
            if (muxerStarted) {
                stopMuxer(muxer)
            }
            if (extraMuxerStarted) {
                stopMuxer(extraAudioMuxer)
            }
            // Read after stopMuxer, so a failed stop also counts as the recording's error.
            failure = error
            releaseAll()
            val file = File(outputPath)
            if (written) {
                mainSize = file.length()
            } else {
                // A main file with no written samples is deleted and reported with size -1.
                file.delete()
            }
            if (extraMuxerStarted) {
                extraAudioPath?.let { extraSize = File(it).length() }
            }
        }
        try {
            // Called outside the lock; the extra file is reported first, with size -1 if its muxer
            // never started.
            extraAudioPath?.let { completedListener?.onMediaEncodingCompleted(File(it), extraSize, failure) }
            completedListener?.onMediaEncodingCompleted(File(outputPath), mainSize, failure)
        } finally {
            // Opens the latch even if a listener throws, so waitForFinish never hangs on that.
            finishLatch.countDown()
        }
    }

    private fun stopMuxer(target: MediaMuxer?) {
        try {
            target?.stop()
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Cannot stop the muxer", e)
            // Keeps any earlier error; a failed stop is recorded only when nothing failed before.
            if (error == null) error = e
        }
    }

    /**
     * Each step is guarded separately, so one failing release does not skip the rest; the nulled
     * fields make later calls do nothing.
     */
    private fun releaseAll() {
        releaseQuietly { videoEncoder?.stop() }
        releaseQuietly { videoEncoder?.release() }
        releaseQuietly { audioEncoder?.stop() }
        releaseQuietly { audioEncoder?.release() }
        releaseQuietly { muxer?.release() }
        releaseQuietly { extraAudioMuxer?.release() }
        videoEncoder = null
        audioEncoder = null
        muxer = null
        extraAudioMuxer = null
    }

    private inline fun releaseQuietly(block: () -> Unit) {
        try {
            block()
        } catch (e: RuntimeException) {
            Log.w(TAG, "Release failed", e)
        }
    }

    private companion object {
        private const val TAG = "MediaMuxerWrapper"
        /**
         * Timeout for the blocking dequeue calls, 10 ms.
         */
        private const val DRAIN_TIMEOUT_US = 10_000L
        private const val AUDIO_BIT_RATE = 128_000
        /**
         * Largest PCM block, in bytes, that one encoder input buffer is asked to hold.
         */
        private const val AUDIO_MAX_INPUT_SIZE = 32_000
    }
}

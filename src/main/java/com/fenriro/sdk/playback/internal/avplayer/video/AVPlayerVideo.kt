/*
 * Plays video across an ordered list of clip ranges, keeping one decoder worker per range (two
 * when there is a single range) and letting at most three of them be scheduled at once. Each
 * worker posts decoded output as messages on `handler`. The current worker's output is turned into
 * a timestamp or a negative sentinel, paced against a monotonic clock and the `sync` object, and
 * queued as a delayed draw message. When a draw message is dispatched, the frame goes to
 * `frameListener` and its buffer or lock is handed back to the worker. Seeking, advancing to the
 * next range and `release` share `currentDecoderIndex`, the pacing anchor
 * (`previousPresentUs`/`previousMonoUs`) and two lists of workers still being terminated. The
 * release callback and a cross-window seek only complete once those workers report Finish or
 * Error.
 */
package com.fenriro.sdk.playback.internal.avplayer.video

import android.content.Context
import android.opengl.GLES20
import android.util.Log
import android.util.Size
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener.Frame
import com.fenriro.sdk.playback.internal.avplayer.MonotonicClock
import com.fenriro.sdk.playback.internal.avplayer.sync.AVVideoPlayerSync
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.MediaGLUtils
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.DecodedData
import com.fenriro.sdk.ve.processing.VideoDecoderWorker
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.properties.Delegates

/**
 * The `drawSize` constructor value only initialises the mutable `drawSize` property below, which
 * can be changed during playback.
 */
internal class AVPlayerVideo(
    private val context: Context,
    private val frameListener: PlayerVideoFrameListener,
    drawSize: Size,
    private val videoDecoderFactory: VideoDecoderFactory,
    private val sync: AVVideoPlayerSync,
) {

    /**
     * Workers in range order, indexed by `currentDecoderIndex`. `recreateDecoders` rebuilds this
     * list, and the error and finish paths replace entries in place with fresh workers for the
     * same range.
     */
    internal val decoders = mutableListOf<VideoDecoderWorker>()

    companion object {
        // Limits the scheduler's concurrency and also how many workers `startDecoders` offers,
        // counting from the current index.
        private const val MAX_CONCURRENT_DECODERS = 3

        // Negative sentinels that `getPresentationTimestampUs` returns instead of a real
        // timestamp. Any negative result stops the handlers before a draw is scheduled. SKIP drops
        // one frame and lets the worker continue, while STOP drops a frame past the range end and
        // asks the worker to stop.
        private const val PRESENTATION_TIME_SKIP = -1L
        private const val PRESENTATION_TIME_STOP = -2L

        /**
         * Last video frame in current decoder range
         */
        private const val PRESENTATION_TIME_RELEASE = -3L

        /**
         * Decoder reported an error
         */
        private const val PRESENTATION_TIME_ERROR = -4L

        /**
         * Seek to new position completed
         */
        private const val PRESENTATION_TIME_SEEK_PERFORMED = -5L

        private const val TAG = "AVPlayerVideo"
    }

    /**
     * The handler holds only a weak reference to this player.
     */
    internal val handler = PlayerHandler(WeakReference(this))
    private val workersScheduler = AVPlayerWorkerScheduler(MAX_CONCURRENT_DECODERS)
    /**
     * A value of -1 means the current worker has no outstanding seek. Any other value makes
     * `adjustDrawTimestampUs` skip every frame from the current worker until a matching
     * SeekPerformed message clears it.
     */
    private var seekPositionUs: Long = -1L
    /**
     * The position and window of the last drawn frame. `setVideoRanges` restores them, and
     * `startNextDecoder` advances from `currentWindow`.
     */
    private var currentPositionMs: Long = 0
    private var currentWindow: Int = 0

    /**
     * True while a frame has to be drawn although the player is not playing (IDLE state),
     * e.g. the first frame after a seek.
     */
    private var shouldForceDrawFrame = true

    var listener: Listener? = null
    var speed: Float = 1f
    var repeat: Boolean = false
    var isPlaying: Boolean = false
        set(value) {
            // Returning early on an unchanged value keeps repeated assignments from shifting the
            // pause accounting or rescheduling workers.
            if (field == value) {
                return
            }
            field = value
            onPlayStateChanged(value)
        }

    var drawSize: Size = drawSize
        set(value) {
            field = value
            // Updates the params of the frame already sent, so the last frame is drawn at the new
            // size without waiting for a new decode.
            lastSentFrame?.params?.setDrawSize(value)
        }
    /**
     * A non-null value marks a pending `release`. It also makes `shouldSetRanges` return false.
     */
    private var onReleasedCb: (() -> Unit)? = null
    /**
     * The pacing anchor: the last accepted source timestamp and the monotonic time its frame is
     * due. -1 forces the next frame to re-anchor to the current clock.
     */
    private var previousPresentUs = -1L
    private var previousMonoUs = 0L
    /**
     * Holds 0 while playing. Otherwise it holds when the pause began, refreshed after each frame
     * drawn while paused; resume shifts `previousMonoUs` by the time elapsed since then.
     */
    private var pauseTimeMonoUs: Long = MonotonicClock.currentMonoUs
    private var videoRanges = emptyList<VideoRecordRange>()
    /**
     * Submitted workers stopped by a cross-window seek. When the last of them reports Finish
     * during a seek, the workers are scheduled again.
     */
    private var decodersToTerminateBeforeSeek = emptyList<VideoDecoderWorker>()
    /**
     * Submitted workers stopped by `releaseDecoders`. A pending release callback runs only once
     * this list is empty.
     */
    private var decodersToTerminate = emptyList<VideoDecoderWorker>()
    /**
     * A lazily created set of three textures per worker for buffer output, deleted in
     * `release(thread)`.
     */
    private val yuvTextures = mutableMapOf<VideoDecoderWorker, IntArray>()
    private var isSeekInProgress = false

    private var lastSentFrame: Frame? = null
    /**
     * The observer runs on every assignment and tells the scheduler which worker is now current;
     * an index outside `decoders` is ignored.
     */
    private var currentDecoderIndex by Delegates.observable(0) { _, _, newValue ->
        decoders.getOrNull(newValue)?.let {
            workersScheduler.onCurrentDecoderChanged(it.id)
        }
    }

    /**
     * Position choice: a bundle with a valid window wins; otherwise, if the current worker
     * changed, playback goes to window 0 at the first range's `playFromMs`; otherwise it stays at
     * the last drawn window and time. The seek runs before `startDecoders`, so the seek target is
     * set before any worker is scheduled.
     */
    fun setVideoRanges(ranges: List<VideoRecordRange>, bundle: TimeBundle?) {
        if (!shouldSetRanges(ranges)) return
        this.videoRanges = ranges
        val isCurrentDecoderChanged = recreateDecoders(ranges)
        val (positionWindow, positionTime) = if (bundle != null && bundle.window in this.videoRanges.indices) {
            bundle.window to bundle.time.toLong()
        } else if (isCurrentDecoderChanged) {
            0 to (this.videoRanges.firstOrNull()?.playFromMs ?: 0L)
        } else {
            currentWindow to currentPositionMs
        }
        seekTo(positionWindow, positionTime)

        if (decoders.isNotEmpty()) {
            startDecoders()
        }
    }

    /**
     * Ignores a list equal to the current one, and any call made after `release`.
     */
    fun shouldSetRanges(ranges: List<VideoRecordRange>) =
        this.videoRanges != ranges && onReleasedCb == null


    /**
     * The effective play window is the intersection of the range's `playFromMs`..`playToMs`
     * (converted to µs) and the worker's own timestamp range. Any frame is skipped while the
     * worker is stopping, or while it is current and a seek is still outstanding.
     */
    private fun adjustDrawTimestampUs(thread: VideoDecoderWorker, timeOnSourceUs: Long): Long {
        val startPlayWindowUs = max(
            CoreTimeUtils.milli2micro(thread.videoRange.playFromMs),
            thread.videoRangeTimestampsUs.start
        )
        val endPlayWindowUs = min(
            CoreTimeUtils.milli2micro(thread.videoRange.playToMs),
            thread.videoRangeTimestampsUs.endInclusive
        )
        // Clamping the worker's latest seek target to the window end lets a seek past the end
        // still accept the final frame.
        val seekPositionUs = minOf(thread.latestSeekPositionUs, endPlayWindowUs)
        val isCurrentThread = decoders.getOrNull(currentDecoderIndex) == thread
        if (
            !thread.isStopRequested &&
            (!isCurrentThread || this@AVPlayerVideo.seekPositionUs == -1L)
        ) {
            // The source time is rounded through milliseconds before comparison, so the end check
            // works at millisecond precision. A frame past the end stops the worker, except for
            // the current worker during a seek that was clamped exactly to the end; that frame
            // falls through to the check below and is drawn.
            if (
                CoreTimeUtils.milli2micro(
                    CoreTimeUtils.micro2milli(timeOnSourceUs)
                ) > endPlayWindowUs
            ) {
                if (!isCurrentThread ||
                    !isSeekInProgress ||
                    endPlayWindowUs != seekPositionUs
                ) {
                    return PRESENTATION_TIME_STOP
                }
            }
            // Frames of the current decoder before the seek position are skipped
            if ((!isCurrentThread || seekPositionUs <= timeOnSourceUs) && timeOnSourceUs >= startPlayWindowUs) {
                return timeOnSourceUs
            }
        }
        return PRESENTATION_TIME_SKIP
    }

    /**
     * Drops the worker's queued and not-yet-processed messages, handing each buffer or texture
     * lock back so the worker is not starved. Finish and Error messages are reported to the
     * scheduler as finished.
     */
    private fun clearMessages(thread: VideoDecoderWorker) {
        val pendingMessages = handler.clearPendingMessages(thread)
        val unprocessedMessages = handler.clearNotProcessedMessages(thread)
        (pendingMessages + unprocessedMessages).forEach { msg ->
            releasePreviousDecodedData(msg.data, thread)
        }
    }

    private fun clearTexturesData(tex: IntArray) {
        GLES20.glDeleteTextures(tex.size, tex, 0)
        BnBGLUtils.checkGlErrorNoException("Clear YUV Textures")
    }

    /**
     * `isFallback` is captured in the callback: fallback workers answer `useTextureOutput` with
     * false, and `isFallback()` later reads it back from there.
     */
    private fun createDecoder(range: VideoRecordRange, isFallback: Boolean): VideoDecoderWorker {
        return VideoDecoderWorker(
            context = context,
            videoDecoderFactory = videoDecoderFactory,
            surfaceLockFactory = ::createSurfaceLock,
            drawSize = drawSize,
            videoRange = range,
            callback = createDecoderCallback(isFallback),
            drawThreadHandler = handler
        )
    }

    private fun createDecoderCallback(isFallback: Boolean) =
        object : VideoDecoderWorker.Callback {
            override fun onDataAvailable(worker: VideoDecoderWorker, data: DecodedData) {
                val msg = PlayerMessage.SendDecodedData(worker, data)
                // On the handler's own thread the message is processed at once; from any other
                // thread it is posted.
                if (Thread.currentThread() == handler.looper.thread) {
                    handler.process(this@AVPlayerVideo, msg)
                } else {
                    handler.sendPlayerMessage(msg)
                }
            }

            override fun useTextureOutput() = !isFallback
        }

    internal fun createSurfaceLock() = AVPlayerSurfaceLock()

    /**
     * The texture set is created only while all three names are still 0, with storage sized from
     * that frame's params. Later frames only upload new data into it.
     */
    private fun drawFrameData(worker: VideoDecoderWorker, decodedData: DecodedData.Buffer): Frame {
        val textures = yuvTextures.getOrPut(worker) { IntArray(3) }
        if (textures.all { it == 0 }) {
            initializeTexturesData(textures, decodedData.params)
        }
        MediaGLUtils.updateTexturesData(decodedData.params, textures, decodedData.data)

        update(decodedData.params, worker.videoRange)

        return Frame.Yuv(textures, decodedData.data, decodedData.params)
    }

    private fun drawSurfaceTexture(
        worker: VideoDecoderWorker,
        decodedData: DecodedData.Texture,
    ): Frame {
        update(decodedData.params, worker.videoRange)
        return Frame.Rgb(decodedData.texName, decodedData.params)
    }

    /**
     * Stops a worker without disposing it. Queued frames return their locks or buffers. Finish and
     * Error go through `handlePlayerMessage` right away, so the termination bookkeeping in
     * `handleOtherDecoderData` still runs for messages that would otherwise be dropped here.
     */
    private fun finish(worker: VideoDecoderWorker) {
        worker.requestStop()
        val pendingMessages = handler.clearPendingMessages(worker)
        val unprocessedMessages = handler.clearNotProcessedMessages(worker)
        (pendingMessages + unprocessedMessages).forEach { playerMessage ->
            when (val data = playerMessage.data) {
                is DecodedData.Texture -> {
                    data.lock.unlock()
                }

                is DecodedData.Buffer -> {
                    worker.releaseBuffer(data.dataIndex)
                }

                is DecodedData.Error, is DecodedData.Finish -> {
                    handlePlayerMessage(playerMessage)
                }

                else -> {
                    Log.w(TAG, "Unhandled state - $data")
                }
            }
        }
    }

    /**
     * Control events map straight to sentinels. Only Texture and Buffer frames go through the
     * play-window checks.
     */
    private fun getPresentationTimestampUs(
        data: DecodedData,
        thread: VideoDecoderWorker,
    ): Long {
        val presentTimeUs = when (data) {
            is DecodedData.Texture -> {
                data.presentationTimeUs
            }

            is DecodedData.Buffer -> {
                data.presentationTimeUs
            }

            is DecodedData.SeekPerformed -> {
                return PRESENTATION_TIME_SEEK_PERFORMED
            }

            is DecodedData.Error -> {
                return PRESENTATION_TIME_ERROR
            }

            is DecodedData.Finish -> {
                return PRESENTATION_TIME_RELEASE
            }
        }
        return adjustDrawTimestampUs(thread, presentTimeUs)
    }

    /**
     * Handles the current worker's output. Sentinels trigger state changes, and real frames are
     * paced and queued as delayed draw messages.
     */
    private fun handleCurrentDecoderData(thread: VideoDecoderWorker, data: DecodedData) {
        val presentationTimestampUs = getPresentationTimestampUs(
            data = data,
            thread = thread
        )
        if (presentationTimestampUs == PRESENTATION_TIME_SKIP) {
            releasePreviousDecodedData(
                data = data,
                thread = thread
            )
        } else if (presentationTimestampUs == PRESENTATION_TIME_STOP) {
            thread.requestStop()
            releasePreviousDecodedData(
                data = data,
                thread = thread
            )
        } else if (presentationTimestampUs == PRESENTATION_TIME_SEEK_PERFORMED) {
            // Stale output from before the seek is discarded. `seekPositionUs` is cleared only
            // when the completion matches the latest target, so an older seek cannot unlock frames
            // meant for a newer one.
            clearMessages(thread)
            val seekPerformedData = data as DecodedData.SeekPerformed
            if (seekPerformedData.seekPositionUs == seekPositionUs) {
                seekPositionUs = -1
            }

        } else if (presentationTimestampUs == PRESENTATION_TIME_ERROR) {
            // On a first error the worker is replaced by a fallback worker for the same range,
            // resumed at the last presented time. A second error, from a fallback worker, is
            // reported to the listener instead.
            release(thread = thread)
            if (isFallback(thread)) {
                listener?.onError(PlaybackError.Video.Source("", null))
            } else {
                val newDecoder = createDecoder(
                    range = thread.videoRange,
                    isFallback = true
                )
                // `previousPresentUs` is -1 when nothing has been presented yet, so the resume
                // point falls back to 0.
                seekPositionUs = previousPresentUs.coerceAtLeast(0)
                newDecoder.seekTo(seekPositionUs)
                previousPresentUs = -1L
                shouldForceDrawFrame = true
                workersScheduler.scheduleIfNeeded(newDecoder.id, newDecoder)
                decoders[currentDecoderIndex] = newDecoder
            }
        } else if (presentationTimestampUs == PRESENTATION_TIME_RELEASE) {
            // The finished worker is swapped for a fresh one on the same range, so the range can
            // be played again on repeat, and playback moves to the next worker.
            release(thread)
            val index = decoders.indexOf(thread)
            decoders[index] = createDecoder(
                range = thread.videoRange,
                isFallback = isFallback(thread)
            )
            startNextDecoder()
        }

        // Every sentinel is negative and every accepted timestamp is non-negative, so only real
        // frames continue past this point.
        if (presentationTimestampUs < 0) {
            return
        }
        isSeekInProgress = false
        // The first frame after a reset anchors the pacing to the current monotonic time.
        if (previousPresentUs == -1L) {
            previousMonoUs = MonotonicClock.currentMonoUs
            previousPresentUs = presentationTimestampUs
        }
        // Frames older than the anchor are dropped.
        if (presentationTimestampUs < previousPresentUs) {
            releasePreviousDecodedData(
                data = data,
                thread = thread
            )
            return
        }
        // Example: anchor 1_000_000 µs, new frame 1_033_333 µs, speed 2 gives a duration of 33_333
        // µs, and `previousMonoUs` advances by round(16_666.5) = 16_667 µs.
        val frameDurationUs = presentationTimestampUs - previousPresentUs
        previousPresentUs += frameDurationUs
        previousMonoUs += (frameDurationUs / speed).roundToLong()
        // A frame that `sync` decides is late is dropped after the anchor has already advanced, so
        // the following frames keep their pacing.
        val shouldSkipFrame = sync.shouldSkipVideoFrame(mediaMonoUs = previousMonoUs)
        if (shouldSkipFrame) {
            sync.onVideoFrameSkipped()
            releasePreviousDecodedData(
                data = data,
                thread = thread
            )
            return
        }
        previousMonoUs = sync.onVideoFrameProcessed(previousMonoUs)
        val drawMsg = PlayerMessage.SendDrawFrame(
            worker = thread,
            data = data,
            initialPresentationTimeUs = presentationTimestampUs
        )
        // The delay passed here is the frame's due time on the monotonic clock, converted to
        // milliseconds.
        handler.sendPlayerMessage(drawMsg, delayMs = CoreTimeUtils.micro2milli(previousMonoUs))
    }

    /**
     * Runs when a queued draw message is dispatched. It records the position, lets `sync` shift
     * the due time, builds the frame and hands it to the listener, and only after that returns the
     * decoder buffer or lock.
     */
    private fun handleDrawDecodedData(
        thread: VideoDecoderWorker,
        data: DecodedData,
        initialPresentationTimeUs: Long,
    ) {
        if (previousPresentUs == -1L) {
            previousMonoUs = MonotonicClock.currentMonoUs
            previousPresentUs = initialPresentationTimeUs
        }

        val currentPositionUs = initialPresentationTimeUs
        currentPositionMs = CoreTimeUtils.micro2milli(currentPositionUs)
        // Matches on mediaId; the first matching range wins, and -1 results if none matches.
        currentWindow = videoRanges.indexOfFirst { it.mediaId == thread.videoRange.mediaId }
        sync.setVideoState(state = if (isPlaying) PlayerState.PLAYING else PlayerState.IDLE)
        previousMonoUs += sync.onVideoFrameDrawPending(
            currentWindowIndex = currentWindow,
            positionMs = currentPositionMs
        )
        frameListener.onBeginVideoFrameReceive()
        val frame = when (data) {
            is DecodedData.Texture -> {
                drawSurfaceTexture(
                    worker = thread,
                    decodedData = data
                )
            }

            is DecodedData.Buffer -> {
                drawFrameData(
                    worker = thread,
                    decodedData = data
                )
            }

            else -> error("Unsupported")
        }
        lastSentFrame = frame
        frameListener.onVideoFrameReceived(frame)
        releasePreviousDecodedData(
            data = data,
            thread = thread
        )
        sync.onVideoFrameDrawProcessed()
        // Flushing the not-processed messages lets the worker's held-back messages run now that
        // this frame is done.
        handler.flushNotProcessedMessages(thread)
        shouldForceDrawFrame = false
        // While paused, the pause start moves to this draw, so on resume the shift is measured
        // from the last drawn frame.
        if (pauseTimeMonoUs != 0L) {
            pauseTimeMonoUs = MonotonicClock.currentMonoUs
        }
    }

    private fun handleGetDecodedData(thread: VideoDecoderWorker, data: DecodedData) {
        val isCurrentThread = decoders.indexOf(thread) == currentDecoderIndex
        if (isCurrentThread) {
            handleCurrentDecoderData(
                thread = thread,
                data = data
            )
        } else {
            handleOtherDecoderData(
                thread = thread,
                data = data
            )
        }
    }

    /**
     * Handles workers that are not current: pre-decoding the next ranges, or stopping after a seek
     * or release. Their frames are queued with the current due time, and `shouldProcessMessage`
     * drops them at dispatch unless the worker has become current by then.
     */
    private fun handleOtherDecoderData(
        thread: VideoDecoderWorker,
        data: DecodedData,
    ) {
        val index = decoders.indexOf(thread)
        val presentationTimestampUs = getPresentationTimestampUs(
            data = data,
            thread = thread
        )
        if (presentationTimestampUs == PRESENTATION_TIME_SKIP) {
            releasePreviousDecodedData(
                data = data,
                thread = thread
            )
        } else if (presentationTimestampUs == PRESENTATION_TIME_STOP) {
            releasePreviousDecodedData(
                data = data,
                thread = thread
            )
            thread.requestStop()
        } else if (presentationTimestampUs == PRESENTATION_TIME_RELEASE) {
            release(thread = thread)
            if (index != -1) {
                decoders[index] = createDecoder(
                    range = thread.videoRange,
                    isFallback = isFallback(thread)
                )
            }
            // When the last worker stopped by a cross-window seek reports Finish, the seek can
            // continue: workers are scheduled again and the current worker's held messages are
            // flushed.
            decodersToTerminateBeforeSeek = decodersToTerminateBeforeSeek - thread
            if (isSeekInProgress && decodersToTerminateBeforeSeek.isEmpty()) {
                startDecoders()
                decoders.getOrNull(currentDecoderIndex)?.let(handler::flushNotProcessedMessages)
            }
            decodersToTerminate = decodersToTerminate - thread
        } else if (presentationTimestampUs == PRESENTATION_TIME_ERROR) {
            release(thread = thread)
            if (index != -1) {
                val newDecoder = createDecoder(
                    range = thread.videoRange,
                    isFallback = false
                )
                decoders[index] = newDecoder
            }
            decodersToTerminate = decodersToTerminate - thread
        }
        // A release waiting on submitted workers completes here, once their Finish or Error has
        // arrived. The callback is cleared so it runs only once.
        if (onReleasedCb != null && decodersToTerminate.isEmpty()) {
            workersScheduler.release()
            onReleasedCb?.invoke()
            onReleasedCb = null
        }

        if (presentationTimestampUs < 0) {
            return
        }
        val drawMsg = PlayerMessage.SendDrawFrame(
            worker = thread,
            data = data,
            initialPresentationTimeUs = presentationTimestampUs
        )
        handler.sendPlayerMessage(drawMsg, CoreTimeUtils.micro2milli(previousMonoUs))
    }

    private fun initializeTexturesData(tex: IntArray, params: DecodeParams) {
        BnBGLUtils.makeYUVTextures(tex)
        MediaGLUtils.createTextureStorage(params, tex)
    }

    private fun isFallback(thread: VideoDecoderWorker) = !thread.callback.useTextureOutput()

    /**
     * On resume, pacing moves forward by the pause length. For example, a pause at 5_000_000 µs
     * and a resume at 7_000_000 µs add 2_000_000 µs to `previousMonoUs`. No shift is applied when
     * nothing has been anchored yet.
     */
    private fun onPlayStateChanged(shouldPlay: Boolean) {
        if (shouldPlay) {
            val pauseTimeDuration =
                if (pauseTimeMonoUs == 0L || previousMonoUs == 0L) {
                    0L
                } else {
                    (MonotonicClock.currentMonoUs - pauseTimeMonoUs)
                }
            pauseTimeMonoUs = 0
            previousMonoUs += pauseTimeDuration
            val current = decoders[currentDecoderIndex]
            handler.flushNotProcessedMessages(current)
            sync.setVideoState(state = PlayerState.LOADING)
            startDecoders()
        } else {
            pauseTimeMonoUs = MonotonicClock.currentMonoUs
            sync.setVideoState(PlayerState.IDLE)
        }
    }

    /**
     * Re-create [decoders] according to current [videoRanges]
     *
     * @return true in case if current decoder is changed otherwise false
     */
    private fun recreateDecoders(videoRanges: List<VideoRecordRange>): Boolean {
        val currentDecoder = decoders.getOrNull(currentDecoderIndex)
        val groupedDecoders = decoders.groupBy { it.videoRange.mediaId }
        val ranges = videoRanges
            .map { range -> range to (groupedDecoders[range.mediaId] ?: emptyList()) }
            .let { groupedRanges ->
                when {
                    groupedRanges.size > 1 -> groupedRanges.map { (range, list) -> range to listOfNotNull(list.singleOrNull()) }
                    else -> groupedRanges
                }
            }
        val updatedDecoders = mutableListOf<VideoDecoderWorker>()
        ranges.forEach { (range, itemsByType) ->
            val updatedDecodersByType =
                when (itemsByType.isEmpty()) {
                    true -> {
                        listOf(
                            createDecoder(
                                range = range,
                                isFallback = false
                            )
                        )
                    }

                    else -> {
                        itemsByType.onEach { it.updateVideoRange(range) }
                    }
                }
            updatedDecoders.addAll(updatedDecodersByType)
        }
        val overlappingClips = updatedDecoders.singleOrNull()
            ?.let { item -> listOf(item, createDecoder(item.videoRange, isFallback = false)) }
            ?: updatedDecoders
        val updatedToSet = overlappingClips.toSet()
        val decodersPendingRelease = decoders - updatedToSet
        decoders.clear()
        decoders.addAll(updatedToSet)

        releaseDecoders(decodersPendingRelease)

        return currentDecoder == null || decoders.getOrNull(currentDecoderIndex) != currentDecoder
    }

    /**
     * Disposes a worker for good. If the last frame sent came from this worker's texture or YUV
     * set, the listener is sent null first, so it never keeps a frame whose textures are about to
     * be deleted.
     */
    private fun release(thread: VideoDecoderWorker) {
        val releaseData = thread.dispose()

        // Clear all messages in list related to the thread that is being released
        handler.clearPendingMessages(thread)
        handler.clearNotProcessedMessages(thread)
        workersScheduler.onWorkerFinished(thread)

        var isReceivedFrameFromReleasedThread = false
        when (val latestTransmittedFrame = lastSentFrame) {
            is Frame.Rgb -> {
                if (releaseData?.texture == latestTransmittedFrame.tex) {
                    isReceivedFrameFromReleasedThread = true
                }
            }

            is Frame.Yuv -> {
                yuvTextures[thread].contentEquals(latestTransmittedFrame.textures)
                    .let { isDrawnFromReleaseThread ->
                        isReceivedFrameFromReleasedThread = isDrawnFromReleaseThread
                    }
            }

            else -> {
                // nothing to do
            }
        }
        if (isReceivedFrameFromReleasedThread) {
            frameListener.onVideoFrameReceived(null)
        }

        yuvTextures[thread]?.let(::clearTexturesData)
        yuvTextures.remove(thread)
        releaseData?.surface?.release()
        releaseData?.surfaceTexture?.release()
        releaseData?.let { BnBGLUtils.deleteTextures(it.texture) }
    }

    /**
     * Workers the scheduler never received are disposed at once. Submitted ones are only stopped,
     * and they replace the contents of `decodersToTerminate`, to be released when they report
     * Finish or Error.
     */
    private fun releaseDecoders(decoders: Iterable<VideoDecoderWorker>) {
        val submittedDecoderIds = workersScheduler.getSubmittedIds()
        val (submitted, notSubmitted) = decoders.partition { submittedDecoderIds.contains(it.id) }

        notSubmitted.forEach(::release)
        decodersToTerminate = submitted
        submitted.forEach(::finish)
    }

    /**
     * Hands a frame's buffer or lock back to its worker. Finish and Error mark the worker as
     * finished in the scheduler.
     */
    private fun releasePreviousDecodedData(data: DecodedData, thread: VideoDecoderWorker) {
        when (data) {
            is DecodedData.Buffer -> thread.releaseBuffer(data.dataIndex)
            is DecodedData.Texture -> data.lock.unlock()
            is DecodedData.Finish,
            is DecodedData.Error,
            -> workersScheduler.onWorkerFinished(worker = thread)

            else -> {
                Log.w(TAG, "Unhandled state - $data")
            }
        }
    }

    /**
     * Offers the current worker and the next ones in circular order. For example, with 5 workers
     * and current index 3, it offers indices 3, 4 and 0.
     */
    private fun startDecoders() {
        if (decoders.isEmpty()) return
        repeat(MAX_CONCURRENT_DECODERS) { i ->
            val decoder = decoders.getOrNull((currentDecoderIndex + i) % decoders.size) ?: return@repeat
            workersScheduler.scheduleIfNeeded(
                currentPlayerWorkerId = (decoders[currentDecoderIndex].id),
                worker = decoder,
            )
        }
    }

    /**
     * With repeat on, both the worker index and the window wrap around; without it, both are
     * clamped to the last entry. For example, a single range with repeat goes from window 0 to
     * window 0, which resets `sync`. Without repeat, being on the last window ends playback with
     * FINISHED.
     */
    private fun startNextDecoder() {
        val currentIndex = currentWindow
        val nextIndex = when {
            repeat -> {
                currentDecoderIndex = (currentDecoderIndex + 1) % decoders.size
                (currentIndex + 1) % videoRanges.size
            }

            else -> {
                currentDecoderIndex = (currentDecoderIndex + 1).coerceAtMost(
                    decoders.lastIndex
                )
                (currentIndex + 1).coerceAtMost(videoRanges.lastIndex)
            }
        }
        previousPresentUs = -1

        if (currentIndex == nextIndex && !repeat) {
            isPlaying = false
            sync.setVideoState(PlayerState.FINISHED)
            return
        } else if (nextIndex == 0) {
            sync.resetVideo()
            sync.onRestarted()
        }

        sync.setVideoState(PlayerState.LOADING)
        startDecoders()
        handler.flushNotProcessedMessages(decoders[currentDecoderIndex])
    }

    /**
     * Applies the range's rotation, the current draw size and the range's draw params to a frame's
     * params before it is sent.
     */
    private fun update(params: DecodeParams, range: VideoRecordRange) {
        params.applyExternalRotate(range.rotation.angle)
        params.setDrawSize(drawSize)
        params.drawParams = range.drawParams
    }

    internal fun handlePlayerMessage(msg: PlayerMessage) {
        when (msg) {
            is PlayerMessage.SendDecodedData -> {
                handleGetDecodedData(thread = msg.worker, data = msg.data)
            }

            is PlayerMessage.SendDrawFrame -> {
                handleDrawDecodedData(
                    thread = msg.worker, data = msg.data,
                    initialPresentationTimeUs = msg.initialPresentationTimeUs
                )
            }
        }
    }

    /**
     * Clears the ranges, which makes `seekTo` a no-op. If no submitted worker has to stop, the
     * callback runs here; otherwise `handleOtherDecoderData` runs it later. On this synchronous
     * path `onReleasedCb` stays set, so later `setVideoRanges` calls are ignored.
     */
    fun release(onReleased: () -> Unit = {}) {
        videoRanges = emptyList()
        onReleasedCb = onReleased
        val clearList = decoders.toList()
        decoders.clear()
        releaseDecoders(clearList)
        if (decodersToTerminate.isEmpty()) {
            workersScheduler.release()
            onReleasedCb?.invoke()
        }
    }

    fun seekTo(window: Int, position: Long) {
        if (window !in videoRanges.indices || decoders.isEmpty()) return

        val windowRange = videoRanges[window]
        // Example: for a range of 1000..5000 ms, a seek to 7000 becomes 5000.
        val boundingPosition = position.coerceIn(windowRange.playFromMs, windowRange.playToMs)

        isSeekInProgress = true
        // Staying in the same window (or a single range): the current worker seeks, and the other
        // workers are rewound to their range start.
        if (currentDecoderIndex == window || (videoRanges.size == 1 && currentDecoderIndex in decoders.indices)) {
            val currentDecoder = decoders[currentDecoderIndex]
            seekPositionUs = CoreTimeUtils.milli2micro(boundingPosition)
            currentDecoder.seekTo(seekPositionUs)
            clearMessages(currentDecoder)
            previousPresentUs = -1L
            shouldForceDrawFrame = true

            val otherDecoders = (decoders - currentDecoder)
            otherDecoders
                .forEach { d ->
                    d.seekTo(CoreTimeUtils.milli2micro(d.videoRange.playFromMs))
                    clearMessages(d)
                }

            workersScheduler.scheduleIfNeeded(currentDecoder.id, currentDecoder)
        } else {
            currentDecoderIndex = window
            val currentDecoder = decoders[currentDecoderIndex]
            seekPositionUs = CoreTimeUtils.milli2micro(boundingPosition)
            currentDecoder.seekTo(seekPositionUs)
            clearMessages(currentDecoder)
            previousPresentUs = -1L
            shouldForceDrawFrame = true

            val otherDecoders = (decoders - currentDecoder)
            val submittedDecoderIds = workersScheduler.getSubmittedIds()
            val (submitted, notSubmitted) = otherDecoders
                .partition { submittedDecoderIds.contains(it.id) }

            notSubmitted
                .forEach { d -> d.seekTo(CoreTimeUtils.milli2micro(d.videoRange.playFromMs)) }
            decodersToTerminateBeforeSeek = submitted
            submitted.forEach(::finish)

        }
        sync.setVideoState(state = PlayerState.LOADING)
    }

    /**
     * Lets through or holds back a message before it is handled. The current worker's Finish is
     * held while it still has pending messages or playback is paused, and on the last window
     * without repeat it ends playback instead of advancing. Draw messages pass only when they come
     * from the current worker and the player is playing or a forced draw is due.
     */
    internal fun shouldProcessMessage(msg: PlayerMessage): Boolean {
        val isFromCurrentDecoder = (msg.worker == decoders.getOrNull(currentDecoderIndex))
        when (msg) {
            is PlayerMessage.SendDecodedData -> {
                if (isFromCurrentDecoder && msg.data is DecodedData.Finish) {
                    if (handler.hasPendingMessages(msg.worker) || !isPlaying) {
                        return false
                    } else if (!repeat && currentWindow == videoRanges.lastIndex) {
                        isPlaying = false
                        sync.setVideoState(PlayerState.FINISHED)
                        return false
                    }
                }
            }

            is PlayerMessage.SendDrawFrame -> {
                if (!isFromCurrentDecoder || (!isPlaying && !shouldForceDrawFrame)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Receives playback errors, such as a fallback worker failing.
     */
    interface Listener {
        fun onError(error: PlaybackError)
    }
}

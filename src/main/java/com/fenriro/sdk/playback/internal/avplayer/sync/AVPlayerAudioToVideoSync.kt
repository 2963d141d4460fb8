package com.fenriro.sdk.playback.internal.avplayer.sync

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.avplayer.MonotonicClock
import com.fenriro.sdk.playback.internal.avplayer.RangeDurationHelper
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs

/**
 * Audio-to-video sync of the decoder player. The video reports each frame it draws; the audio
 * starts where the video is after a seek, and its played position then moves the video clock so
 * both stay together. The video state is the player state.
 */
internal class AVPlayerAudioToVideoSync(
    private val listener: AVPlayerSync.Listener,
    private val durationHelper: RangeDurationHelper,
) : AVVideoPlayerSync, AVMusicPlayerSync {

    private val lock = ReentrantLock()
    private val videoPositionChanged = lock.newCondition()

    @Volatile
    var currentWindow: Int = 0
        private set

    /** Position inside the current range, in ms from the range's start. */
    @Volatile
    var currentPositionMs: Int = 0
        private set

    private var videoState: PlayerState = PlayerState.IDLE
    private var reportedState: PlayerState? = null

    private var isVideoPositionKnown = false
    private var isNextTimestampCanceled = false
    private var videoTimelineUs = 0L

    private var isAudioPositionKnown = false
    private var audioTimelineUs = 0L
    private var audioMonoUs = 0L

    private var skippedFramesInRow = 0

    @Volatile
    private var speedEffects: List<SpeedTimedEffect> = emptyList()

    fun setSpeedEffects(effects: Iterable<SpeedTimedEffect>) {
        speedEffects = effects.toList()
    }

    private fun currentSpeed(): Float {
        val time = TimeBundle(currentWindow, currentPositionMs)
        return speedEffects.lastOrNull { it.isIncludesIn(time) }?.speedValue ?: 1f
    }

    override fun setVideoState(state: PlayerState) {
        val changed = lock.withLock {
            videoState = state
            (reportedState != state).also { reportedState = state }
        }
        if (changed) listener.onPlayerStateChanged(state)
    }

    override fun onVideoFrameDrawPending(currentWindowIndex: Int, positionMs: Long): Long = lock.withLock {
        if (currentWindowIndex >= 0) {
            val rangeStartMs = runCatching {
                CoreTimeUtils.micro2milli(durationHelper.getPosition(currentWindowIndex).startUs)
            }.getOrDefault(0L)
            currentWindow = currentWindowIndex
            currentPositionMs = (positionMs - rangeStartMs).coerceAtLeast(0L).toInt()
            videoTimelineUs = CoreTimeUtils.milli2micro(
                runCatching {
                    durationHelper.getTotalPositionFromWindowPositionMs(currentWindow, currentPositionMs.toLong())
                }.getOrDefault(currentPositionMs.toLong())
            )
        }
        if (!isAudioPositionKnown || videoState != PlayerState.PLAYING) return 0L
        val speed = currentSpeed()
        val audioNowUs = audioTimelineUs + ((MonotonicClock.currentMonoUs - audioMonoUs) * speed).toLong()
        val driftUs = videoTimelineUs - audioNowUs
        // Small drifts are left alone so the frame pacing stays even; big ones are corrected in
        // steps, so a late audio start does not freeze the picture.
        if (abs(driftUs) < DRIFT_TOLERANCE_US) return 0L
        (driftUs / speed).toLong().coerceIn(-MAX_CORRECTION_US, MAX_CORRECTION_US)
    }

    override fun onVideoFrameDrawProcessed() {
        lock.withLock {
            isVideoPositionKnown = true
            videoPositionChanged.signalAll()
        }
    }

    override fun shouldSkipVideoFrame(mediaMonoUs: Long): Boolean =
        MonotonicClock.currentMonoUs - mediaMonoUs > LATE_FRAME_US && skippedFramesInRow < MAX_SKIPPED_FRAMES

    override fun onVideoFrameSkipped() {
        skippedFramesInRow++
    }

    override fun onVideoFrameProcessed(mediaMonoUs: Long): Long {
        skippedFramesInRow = 0
        // A late frame that is drawn anyway restarts the clock from now, so the frames after it do
        // not all count as late.
        return maxOf(mediaMonoUs, MonotonicClock.currentMonoUs - LATE_FRAME_US)
    }

    override fun resetVideo() {
        lock.withLock {
            isVideoPositionKnown = false
            isAudioPositionKnown = false
            skippedFramesInRow = 0
        }
    }

    override fun onRestarted() {
        listener.onRestarted()
    }

    override fun retrieveNextTimestamp(): Rational = lock.withLock {
        isNextTimestampCanceled = false
        while (!isVideoPositionKnown && !isNextTimestampCanceled) {
            videoPositionChanged.await()
        }
        if (isNextTimestampCanceled) Rational(-1) else Rational(videoTimelineUs, MICROS_IN_SECOND)
    }

    override fun onRetrieveNextTimestampCanceled() {
        lock.withLock {
            isNextTimestampCanceled = true
            videoPositionChanged.signalAll()
        }
    }

    override fun onAudioFrameProcessed(timestamp: Rational, playbackCallback: (Boolean) -> Unit) {
        val isVideoPlaying = lock.withLock {
            audioTimelineUs = (timestamp * Rational(MICROS_IN_SECOND)).toLong()
            audioMonoUs = MonotonicClock.currentMonoUs
            isAudioPositionKnown = true
            videoState == PlayerState.PLAYING
        }
        // The audio is heard only while the video is playing (not while it loads or seeks).
        playbackCallback(isVideoPlaying)
    }

    override fun onAudioFrameProcessedCanceled() {
        lock.withLock { isAudioPositionKnown = false }
    }

    override fun resetAudio() {
        lock.withLock { isAudioPositionKnown = false }
    }

    private companion object {
        const val MICROS_IN_SECOND = 1_000_000L
        const val DRIFT_TOLERANCE_US = 40_000L
        const val MAX_CORRECTION_US = 100_000L
        const val LATE_FRAME_US = 50_000L
        const val MAX_SKIPPED_FRAMES = 10
    }
}

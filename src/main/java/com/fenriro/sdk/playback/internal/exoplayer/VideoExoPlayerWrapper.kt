/*
 * Plays a list of clipped video ranges through ExoPlayer into an OpenGL external texture and
 * passes each frame, with per-media decode parameters, to a video frame listener. init builds the
 * texture, SurfaceTexture, Surface and player. putVideoRanges then loads the ranges as one
 * concatenated source, attaches the frame callback on the calling thread's Looper and rebuilds the
 * additional-audio choreographer, so frames arrive only after both calls. A music choreographer
 * and an additional-audio choreographer are started, stopped, restarted and seeked alongside the
 * video using a position summed over earlier ranges. Speed effects are re-evaluated on every
 * frame.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Size
import android.view.Surface
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.PlayerWrapper
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.media.DecodeParams
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.video.VideoSize
import kotlin.math.abs
import java.io.IOException

/**
 * durationHelper converts between window-relative time bundles and positions on the whole
 * timeline, and receives the ranges in putVideoRanges.
 */
internal class VideoExoPlayerWrapper(
    private val context: Context,
    private val durationHelper: DurationHelper
) : PlayerWrapper {

    // The desired buffer lengths.
    private val loadControl: LoadControl by lazy(LazyThreadSafetyMode.NONE) {
        val minBufferDurationMs = MIN_BUFFER_PLAYER_DURATION_MS
        val maxBufferDurationMs = MAX_BUFFER_PLAYER_DURATION_MS
        // Playback starts, and resumes after a rebuffer, only once 5 000 ms are buffered, which
        // equals the minimum; loading continues up to 10 000 ms.
        val bufferForPlaybackMs = MIN_BUFFER_PLAYER_DURATION_MS
        val bufferForPlaybackAfterRebufferMs = MIN_BUFFER_PLAYER_DURATION_MS
        DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                minBufferDurationMs,
                maxBufferDurationMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
    }

    /**
     * Stays null before init and after release; public methods use safe calls, so they do nothing
     * then.
     */
    private var videoPlayer: ExoPlayer? = null
    private var listener: PlayerWrapper.Listener? = null
    private var musicPlayer: MusicEffectChoreographer? = null
    private var additionalAudioSourcesPlayer: MusicEffectChoreographer? = null

    private var playerFrameListener: PlayerVideoFrameListener? = null
    private val videoRanges = mutableListOf<VideoRecordRange>()
    private val musicEffects = mutableListOf<MusicEffect>()

    private var currentWindow: Int = C.INDEX_UNSET
    /**
     * GL external texture name created in init; frames from the SurfaceTexture land in it.
     */
    private var tex = 0
    private var surfaceTexture: SurfaceTexture? = null
    private var videoSurface: Surface? = null

    /**
     * Used as the SurfaceTexture buffer size and as the DecodeParams draw size until setDrawSize
     * replaces it.
     */
    private var drawSize: Size = Size(720, 1280)
    /**
     * Cache keyed by mediaId, so ranges that share a mediaId share one DecodeParams, which is
     * updated in place rather than rebuilt.
     */
    private val decodeParamsMap: MutableMap<ParcelUuid, DecodeParams> = mutableMapOf()

    /**
     * Last speed sent to the player; applySpeed compares against it to avoid resending unchanged
     * parameters.
     */
    private var playerSpeed: Float = 1f
    private var isSpeedEffectsEnabled = true
    private var speedEffects: Iterable<SpeedTimedEffect> = emptyList()

    /**
     * Requested play state, kept apart from the player's own isPlaying so it survives player
     * recreation in init and decides whether READY is reported as playing or paused.
     */
    private var isVideoPlaying: Boolean = false
    /**
     * Starts at 0, so the video track is muted until setVideoVolume is called; init reapplies it
     * to each new player.
     */
    private var videoVolume: Float = 0f

    private val playerListener = object : Player.Listener {
        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            // An automatic wrap-around from the last window to the first restarts both audio
            // choreographers from their beginning.
            if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION &&
                newPosition.mediaItemIndex == 0 && newPosition.positionMs == 0L
            ) {
                musicPlayer?.restart()
                additionalAudioSourcesPlayer?.restart()
            }
        }

        override fun onPlaybackStateChanged(@Player.State state: Int) {
            if (state == Player.STATE_ENDED) {
                musicPlayer?.videoHasStopped()
                additionalAudioSourcesPlayer?.videoHasStopped()
            }
            val playerState = when (state) {
                // A player that becomes ready after a pause, at the next clip for example, is
                // ready but paused.
                Player.STATE_READY -> if (isVideoPlaying) PlayerState.PLAYING else PlayerState.PAUSED
                Player.STATE_ENDED -> PlayerState.FINISHED
                // Idle yields no callback; pause reports IDLE itself.
                Player.STATE_IDLE -> null
                else -> PlayerState.LOADING
            }
            playerState?.let { listener?.onStateChanged(it) }
        }

        override fun onPlayerError(error: PlaybackException) {
            // The error is reported first, then prepare moves the player out of the idle state so
            // it retries at its current position.
            listener?.onError(error.mapToPlaybackError())
            videoPlayer?.prepare()
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {}
    }

    /**
     * Runs on the Looper given in putVideoRanges; updateTexImage latches the newest frame into tex
     * and must run on the thread whose GL context owns that texture.
     */
    private val onSurfaceFrameAvailable =
        SurfaceTexture.OnFrameAvailableListener { surfaceTexture ->
            surfaceTexture.updateTexImage()

            // getDecodeParams throws when there is no current range or when no video format could
            // be read for it; both are RuntimeExceptions, so the listener then receives a null
            // frame.
            val newFrame = try {
                PlayerVideoFrameListener.Frame.Rgb(
                    tex = tex,
                    decodeParams = getDecodeParams()
                )
            } catch (e: RuntimeException) {
                null
            }
            // Checking speed per frame makes speed effects switch at frame granularity.
            applySpeed()
            playerFrameListener?.onVideoFrameReceived(newFrame)
        }

    override fun init(
        videoListener: PlayerVideoFrameListener,
        audioListener: PlayerAudioFrameListener?
    ) {
        // Only video output is supported; any non-null audio listener throws
        // IllegalArgumentException.
        require(audioListener == null) {
            "Audio listener is not supported"
        }

        playerFrameListener = videoListener
        // Release player and create a new one.
        videoPlayer?.apply {
            release()
        }
        surfaceTexture?.release()
        videoSurface?.release()
        BnBGLUtils.deleteTextures(tex)

        tex = BnBGLUtils.createExternalTextureObject()
        surfaceTexture = SurfaceTexture(tex).apply {
            setDefaultBufferSize(drawSize.width, drawSize.height)
        }
        videoSurface = Surface(surfaceTexture)

        val trackSelector = DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())
        val renderersFactory = DefaultRenderersFactory(context)
        renderersFactory.setEnableDecoderFallback(true)
        videoPlayer = ExoPlayer.Builder(context, renderersFactory)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .build()
            .apply {
                // Prepared with no media yet; the source arrives later through putVideoRanges.
                prepare()
                repeatMode = Player.REPEAT_MODE_ALL
                setVideoSurface(videoSurface)
                volume = videoVolume
                addListener(playerListener)
                // Restores the requested play state when the player is recreated.
                playWhenReady = isVideoPlaying
                seekTo(0)
            }
    }

    /**
     * The listener and choreographer instances are kept; onReleased is invoked synchronously once
     * the player, texture and surfaces are freed.
     */
    override fun release(onReleased: () -> Unit) {
        videoPlayer?.release()
        // Clears the music effects.
        setMusicEffects(emptyList())

        videoPlayer = null
        BnBGLUtils.deleteTextures(tex)

        surfaceTexture?.release()
        surfaceTexture = null

        videoSurface?.release()
        videoSurface = null
        onReleased.invoke()
    }

    override fun setListener(listener: PlayerWrapper.Listener) {
        this.listener = listener
    }

    /**
     * Time within the current window, capped at the range's playToMs, or at 0 when no range exists
     * for that window. Example: position 4200 with playToMs 4000 gives time 4000.
     */
    override fun getCurrentTimeBundle(): TimeBundle? {
        val currentPlayer = videoPlayer ?: return null
        val currentWindow = currentPlayer.currentWindowIndex
        val currentRange = videoRanges.getOrNull(currentWindow)
        return TimeBundle(
            currentWindow,
            minOf(currentPlayer.currentPosition, currentRange?.playToMs ?: 0L).toInt()
        )
    }

    override fun seekTo(timeBundle: TimeBundle) {
        // The video seeks by window and offset, while both audio choreographers seek to the
        // matching whole-timeline position from durationHelper.
        videoPlayer?.seekTo(timeBundle.window, timeBundle.time.toLong())
        additionalAudioSourcesPlayer?.seekTo(durationHelper.getPositionMsFromTimeBundle(timeBundle))
        musicPlayer?.seekTo(durationHelper.getPositionMsFromTimeBundle(timeBundle))
    }

    override val currentVideoRecordRange: VideoRecordRange?
        get() = videoPlayer?.let { videoRanges.getOrNull(it.currentWindowIndex) }

    /**
     * loop picks REPEAT_MODE_ALL or REPEAT_MODE_OFF; only with repeat off can the player reach
     * STATE_ENDED and stop the audio.
     */
    override fun play(loop: Boolean) {
        videoPlayer?.apply {
            repeatMode = if (loop) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
            isVideoPlaying = true
            playWhenReady = isVideoPlaying
            // Audio starts at the timeline position, not the window-relative one.
            musicPlayer?.videoHasStarted(getCurrentPlayerPosition())
            additionalAudioSourcesPlayer?.videoHasStarted(getCurrentPlayerPosition())
        }
    }

    override fun pause() {
        videoPlayer?.apply {
            isVideoPlaying = false
            playWhenReady = isVideoPlaying
            // Pausing does not change the playback state, so no state callback fires; IDLE is
            // reported here directly.
            listener?.onStateChanged(PlayerState.IDLE)
        }
        musicPlayer?.videoHasStopped()
        additionalAudioSourcesPlayer?.videoHasStopped()
    }

    override fun rewind() {
        // Seeks to the start of the first window and leaves playWhenReady unchanged.
        videoPlayer?.seekTo(0, 0L)
        musicPlayer?.restart()
        additionalAudioSourcesPlayer?.restart()
    }

    override fun updatePlayerPosition(windowIndex: Int, positionMs: Int) {
        // Only the window index is forwarded to the choreographers; positionMs is not used.
        musicPlayer?.updatePlayerPosition(windowIndex)
        additionalAudioSourcesPlayer?.updatePlayerPosition(windowIndex)
        currentWindow = videoPlayer?.currentWindowIndex ?: 0
    }

    override fun setVideoVolume(volume: Float) {
        // Out-of-range input is clamped, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0; the stored
        // value is reapplied by init.
        val volumeLevel = volume.coerceIn(0f, 1f)
        videoPlayer?.volume = volumeLevel
        videoVolume = volumeLevel
    }

    override fun isPlaying(): Boolean = videoPlayer?.isPlaying ?: false

    override val isEnded: Boolean
        get() = getCurrentTimeBundle()?.let {
            durationHelper.getTotalPositionFromWindowPosition(
                it.window,
                it.time
            ) >= durationHelper.getTotalDuration()
        } ?: false

    override fun putVideoRanges(
        videoRanges: List<VideoRecordRange>,
        seekPosition: TimeBundle?
    ): List<LongRange> {

        // Speed resets to 1 for the new ranges; the next frame's applySpeed picks the effect speed
        // again.
        playerSpeed = 1f
        videoPlayer?.setPlaybackParameters(PlaybackParameters(playerSpeed))

        durationHelper.setVideoRanges(videoRanges)
        // requireNotNull throws if the calling thread has no Looper; before init there is no
        // SurfaceTexture, so no callback is attached.
        surfaceTexture?.setOnFrameAvailableListener(
            onSurfaceFrameAvailable,
            Handler(requireNotNull(Looper.myLooper()))
        )
        this.videoRanges.clear()
        this.videoRanges.addAll(videoRanges)
        videoPlayer?.apply {
            // The position is computed after this.videoRanges was replaced, so earlier windows are
            // summed from the new ranges. resetPosition is true when that position reaches or
            // passes the new total, e.g. 12 000 ms against ranges totalling 10 000 ms restarts
            // from the beginning.
            setMediaSource(
                prepareMediaSource(videoRanges),
                getCurrentPlayerPosition() >= calculateDuration(videoRanges)
            )
            playWhenReady = isVideoPlaying
        }

        setupAdditionalAudioSources()

        additionalAudioSourcesPlayer?.setSpeed(playerSpeed)
        // Additional audio follows the requested play state, while music below starts only if the
        // player is actually playing.
        if (additionalAudioSourcesPlayer != null && isVideoPlaying) {
            additionalAudioSourcesPlayer?.videoHasStarted(getCurrentPlayerPosition())
        }

        if (musicPlayer != null && videoPlayer?.isPlaying == true) {
            musicPlayer?.videoHasStarted(getCurrentPlayerPosition())
        }

        if (seekPosition != null) {
            seekTo(seekPosition)
        }

        // Returned ranges are in source time, from playFromMs to playToMs of each range.
        return videoRanges.map {
            LongRange(it.playFromMs, it.playToMs)
        }
    }

    override fun setDrawSize(size: Size) {
        drawSize = size
        // Only the buffer size and the current range's params change now; getDecodeParams
        // refreshes the params of other media when their frames arrive.
        surfaceTexture?.setDefaultBufferSize(drawSize.width, drawSize.height)
        // Recalculate DecodeParams for the new draw size
        calculateDecodeParams()
    }

    override fun setMusicEffects(effects: List<MusicEffect>) {
        musicEffects.clear()
        musicEffects.addAll(effects)
        // The existing choreographer is reused when present.
        if (musicPlayer != null) {
            musicPlayer?.setupWithMusicEffectList(musicEffects)
        } else {
            musicPlayer = MusicEffectChoreographer(context).apply {
                setupWithMusicEffectList(musicEffects)
            }
        }
        // Music starts immediately only when there are effects and playback was requested.
        if (musicEffects.isNotEmpty() && isVideoPlaying) {
            musicPlayer?.videoHasStarted(getCurrentPlayerPosition())
        }
    }

    override fun setSpeed(speedEffects: Iterable<SpeedTimedEffect>) {
        this.speedEffects = speedEffects
        applySpeed()
    }

    override fun setSpeedEnabled(isSpeedEffectsEnabled: Boolean) {
        this.isSpeedEffectsEnabled = isSpeedEffectsEnabled
        applySpeed()
    }

    /**
     * With speed effects off the speed is forced to 1. Otherwise, among effects covering the
     * current time bundle, the last in iteration order wins, and 1 is used when none match. A
     * change is applied only when it differs by more than 0.1: at 1.0 an effect of 1.05 is ignored
     * but 2.0 is applied. Only the additional-audio choreographer receives the speed, not the
     * music one.
     */
    @Suppress("MagicNumber")
    private fun applySpeed() {
        if (!isSpeedEffectsEnabled) {
            if (playerSpeed != 1f) {
                playerSpeed = 1f
                videoPlayer?.setPlaybackParameters(PlaybackParameters(playerSpeed))
                additionalAudioSourcesPlayer?.setSpeed(playerSpeed)
            }
            return
        }
        val currentTimeBundle = getCurrentTimeBundle() ?: return
        var lastSpeed = 1f
        speedEffects.forEach { speedEffect ->
            if (speedEffect.isIncludesIn(currentTimeBundle)) {
                lastSpeed = speedEffect.speedValue
            }
        }

        if (abs(lastSpeed - playerSpeed) > 0.1f) {
            playerSpeed = lastSpeed
            videoPlayer?.setPlaybackParameters(PlaybackParameters(playerSpeed))
            additionalAudioSourcesPlayer?.setSpeed(playerSpeed)
        }
    }

    /**
     * Existing params are updated with the current draw size, draw params and rotation. New ones
     * are built from the first video track's format; if no format can be read nothing is stored,
     * and getDecodeParams then throws.
     */
    private fun calculateDecodeParams() {
        currentVideoRecordRange?.let {
            // if there is no such mediaId in map yet - time to put it to there
            val decodeParams = decodeParamsMap[it.mediaId]
            if (decodeParams != null) {
                decodeParams.setDrawSize(drawSize)
                decodeParams.setDrawParams(it.drawParams)
                decodeParams.applyExternalRotate(it.rotation.angle)
            } else {
                getMediaFormat(it.sourceUri, context)?.let { mediaFormat ->
                    val newDecodeParams = DecodeParams(mediaFormat, it.drawParams, drawSize)
                    newDecodeParams.applyExternalRotate(it.rotation.angle)
                    decodeParamsMap[it.mediaId] = newDecodeParams
                }
            }
        }
    }

    /**
     * Timeline position is the duration of all ranges before the current window, as
     * calculateDuration measures it, plus the position inside the window. Example: earlier ranges
     * totalling 3000 ms and a window position of 1200 give 4200.
     */
    private fun getCurrentPlayerPosition(): Long {
        return videoPlayer?.let {
            calculateDuration(videoRanges.take(it.currentWindowIndex)) + it.currentPosition
        } ?: 0
    }

    private fun getDecodeParams(): DecodeParams {
        // Throws IllegalArgumentException when there is no current range; the id is read before
        // the cache is refreshed.
        val currentMediaId: ParcelUuid = requireNotNull(currentVideoRecordRange).mediaId
        calculateDecodeParams()
        return decodeParamsMap.getValue(currentMediaId)
    }

    /**
     * Returns the first track whose MIME type starts with mimePrefix; tracks without a MIME type
     * count as non-matching, and an IOException yields null.
     */
    private fun getMediaFormat(
        uri: Uri,
        context: Context,
        mimePrefix: String = "video/"
    ): MediaFormat? {
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(context, uri, null)
            (0 until extractor.trackCount)
                .asSequence()
                .map { index ->
                    extractor.getTrackFormat(index)
                }
                .firstOrNull {
                    it.getString(MediaFormat.KEY_MIME).orEmpty().startsWith(mimePrefix)
                }
        } catch (e: IOException) {
            null
        } finally {
            // Runs on every path, including a found track and an IOException.
            extractor.release()
        }
    }

    private fun prepareMediaSource(videoRanges: List<VideoRecordRange>): MediaSource {
        val factory = DefaultMediaSourceFactory(context)
        // Each range becomes one window, in list order, so window index i maps to videoRanges[i],
        // as getCurrentTimeBundle and currentVideoRecordRange rely on. The true flag makes the
        // concatenation repeat and shuffle as a single item.
        val concatenatingMediaSource = ConcatenatingMediaSource(true)
        videoRanges.forEach { range ->

            val clippingConfiguration = MediaItem.ClippingConfiguration.Builder()
                .setStartPositionMs(range.playFromMs)
                .setEndPositionMs(range.playToMs)
                .build()

            val mediaItem: MediaItem = MediaItem.Builder()
                .setUri(range.sourceUri)
                .setClippingConfiguration(clippingConfiguration)
                .build()

            val mediaSource: MediaSource = factory.createMediaSource(mediaItem)
            concatenatingMediaSource.addMediaSource(mediaSource)
        }
        return concatenatingMediaSource
    }

    private fun setupAdditionalAudioSources() {
        val musicEffectList = mutableListOf<ExoPlayerAdditionalAudioSource>()
        // Ranges with Uri.EMPTY are skipped, but the index still counts them, so startOnTimelineMs
        // is the real timeline start of each remaining window.
        videoRanges.forEachIndexed { index, range ->
            if (range.additionalAudioSourceUri == Uri.EMPTY) {
                return@forEachIndexed
            }
            musicEffectList += ExoPlayerAdditionalAudioSource(
                uuid = range.mediaId,
                sourceUri = range.additionalAudioSourceUri,
                startOnSourceMs = range.playFromMs,
                effectDurationMs = range.providePlaybackDurationMs(),
                startOnTimelineMs = durationHelper.calculateDurationTillWindow(index),
                volume = range.additionalAudioSourceVolume
            )
        }
        if (additionalAudioSourcesPlayer != null) {
            additionalAudioSourcesPlayer?.setupWithMusicEffectList(musicEffectList)
        } else {
            additionalAudioSourcesPlayer = MusicEffectChoreographer(context).apply {
                setupWithMusicEffectList(musicEffectList)
            }
        }
    }

    companion object {
        private const val TAG = "VideoExoPlayerWrapper"

        private const val MIN_BUFFER_PLAYER_DURATION_MS = 5_000
        private const val MAX_BUFFER_PLAYER_DURATION_MS = 10_000
    }
}

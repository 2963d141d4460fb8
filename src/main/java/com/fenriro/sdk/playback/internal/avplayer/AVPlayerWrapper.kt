/*
 * Drives preview playback by running a video player and a music player side by side, both bound to
 * one AVPlayerAudioToVideoSync that tracks the current window and position. putVideoRanges passes
 * the clips to RangeDurationHelper, then derives per-clip audio sources from each clip's trimmed
 * position and hands them, together with music effects, to the music player. Seek, play and pause
 * are mirrored onto both players. init must run before any call that touches either player,
 * because both are notNull delegates. Speed effects go to music, sync and video, and video speed
 * is recomputed on every received frame.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import android.util.Size
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.PlayerWrapper
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputProvider
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerMusic
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerMusic.AudioSource
import com.fenriro.sdk.playback.internal.avplayer.sync.AVPlayerAudioToVideoSync
import com.fenriro.sdk.playback.internal.avplayer.sync.AVPlayerSync
import com.fenriro.sdk.playback.internal.avplayer.video.AVPlayerVideo
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.MediaPositionExtractor
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

class AVPlayerWrapper(
    private val context: Context,
    private val videoDecoderFactory: VideoDecoderFactory,
    private val audioOutputProvider: AVPlayerAudioOutputProvider,
) : PlayerWrapper {

    /**
     * A listener for handling [PlayerState] changes
     */
    private var listener: PlayerWrapper.Listener? = null

    private var frameListener: PlayerVideoFrameListener? = null
    private var audioListener: PlayerAudioFrameListener? = null
    /**
     * The single play flag: init copies it into the new video player, and putVideoRanges and
     * seekTo re-apply it after reconfiguring both players.
     */
    private var isMediaPlaying: Boolean = false

    /**
     * Caches each state reported by sync before forwarding it, so isEnded reflects it; a restart
     * seeks back to window 0, position 0.
     */
    private val syncListener = object : AVPlayerSync.Listener {
        override fun onPlayerStateChanged(state: PlayerState) {
            currentPlayerState = state
            listener?.onStateChanged(state)
        }

        override fun onRestarted() {
            rewind()
        }
    }

    private val durationHelper = RangeDurationHelper(context)
    /**
     * The same durationHelper instance is handed to sync and is also read here for the trimmed
     * clip positions.
     */
    private val sync = AVPlayerAudioToVideoSync(syncListener, durationHelper)

    /**
     * Reading either player before init has assigned it throws IllegalStateException.
     */
    private var videoPlayer: AVPlayerVideo by Delegates.notNull()
    private var musicPlayer: AVPlayerMusic by Delegates.notNull()

    private var currentPlayerState: PlayerState = PlayerState.IDLE

    var videoRanges: List<VideoRecordRange> = emptyList()
        private set
    /**
     * Audio built from the clips themselves; updateMusicPlayerSources concatenates it with
     * musicEffects.
     */
    private var videoAudios: List<AudioSource> = emptyList()
    private var musicEffects: List<AudioSource> = emptyList()
    private var videoVolume: Float = 1f
    private var isSpeedEffectsEnabled: Boolean = true
    private var speedEffects: Iterable<SpeedTimedEffect> = emptyList()

    /**
     * Used when init creates the video player; setDrawSize before init only updates this value.
     */
    private var drawSize = Size(720, 1280)

    private val videoPlayerListener = object : AVPlayerVideo.Listener {
        override fun onError(error: PlaybackError) {
            listener?.onError(error)
        }
    }
    /**
     * Recomputes video speed before forwarding each frame, so a speed effect takes hold as
     * playback crosses into its time span.
     */
    private val internalFrameListener = object : PlayerVideoFrameListener {
        override fun onBeginVideoFrameReceive() {
            frameListener?.onBeginVideoFrameReceive()
        }

        override fun onVideoFrameReceived(frame: PlayerVideoFrameListener.Frame?) {
            updateVideoSpeed()
            frameListener?.onVideoFrameReceived(frame)
        }
    }

    /**
     * Maps a trimmed clip to an audio source. Example: videoStartUs 2_000_000, videoEndUs
     * 5_000_000 and media starting at 2_500_000 give startUs 2_500_000, a duration of 2_500_000,
     * startOnSourceMs 2500, effectDurationMs 2500 and a timeline start of the offset plus 500 ms.
     */
    private fun createVideoAudioSource(
        uri: Uri,
        uuid: ParcelUuid,
        videoStartUs: Long,
        videoEndUs: Long,
        videoAudioOffsetMs: Long,
        volume: Float,
    ): AVPlayerMusic.AudioSource? {
        // Any exception makes the result null, so that clip contributes no audio.
        return runCatching {
            val extractor = MediaPositionExtractor(context, uri, false)
            val startUs = max(videoStartUs, extractor.extractStartPositionMicroSec(Long.MIN_VALUE))
            // Despite its name this holds a duration: the trimmed length from startUs, capped by
            // the extractor's end position.
            val endUs = min(
                videoEndUs - startUs,
                extractor.extractEndPositionMicroSec(Long.MAX_VALUE)
            )
            extractor.close()
            AVPlayerMusic.AudioSource(
                uuid = uuid,
                playUri = uri,
                startOnSourceMs = CoreTimeUtils.micro2milli(startUs),
                effectDurationMs = CoreTimeUtils.micro2milli(endUs),
                startOnTimelineMs = videoAudioOffsetMs + CoreTimeUtils.micro2milli(
                    startUs - videoStartUs
                ),
                volume = volume,
                fadeEffect = FadeEffect.EMPTY,
                isSpeedAffected = true,
            )
        }.getOrNull()
    }

    /**
     * Converts the helper's clip positions from microseconds to millisecond ranges; this is what
     * putVideoRanges returns.
     */
    private fun getResultRangeDurations(): List<LongRange> {
        return durationHelper.videoPositions.map { position ->
            LongRange(
                CoreTimeUtils.micro2milli(position.startUs),
                CoreTimeUtils.micro2milli(position.endUs)
            )
        }
    }

    /**
     * Lays the clips' audio end to end on the timeline. Example: trimmed clips of 0–3 s and 1–4 s
     * give offsets 0 ms and 3000 ms.
     */
    private fun getVideoAudioSources(videos: List<VideoRecordRange>): List<AudioSource> {
        val list = mutableListOf<AudioSource>()
        var videoAudioOffsetMs = 0L
        videos.forEachIndexed { i, range ->
            // trim video audio tracks if video edges were changed
            val position = durationHelper.getPosition(i)
            val videoStartUs = position.startUs
            val videoEndUs = position.endUs

            val source = createVideoAudioSource(
                uri = range.sourceUri,
                uuid = range.mediaId,
                videoStartUs = videoStartUs,
                videoEndUs = videoEndUs,
                videoAudioOffsetMs = videoAudioOffsetMs,
                volume = videoVolume,
            )

            // nameUUIDFromBytes is deterministic, so the same extra audio URI and media id always
            // yield the same id when sources are rebuilt.
            val additionalAudioSource = if (range.additionalAudioSourceUri != Uri.EMPTY) {
                val additionalAudioUuid = UUID.nameUUIDFromBytes(
                    (range.additionalAudioSourceUri.toString() + "_" + range.mediaId).toByteArray(Charsets.UTF_8)
                )
                createVideoAudioSource(
                    uri = range.additionalAudioSourceUri,
                    uuid = ParcelUuid(additionalAudioUuid),
                    videoStartUs = videoStartUs,
                    videoEndUs = videoEndUs,
                    videoAudioOffsetMs = videoAudioOffsetMs,
                    volume = range.additionalAudioSourceVolume,
                )
            } else {
                null
            }
            // The offset advances by the trimmed length even when a source is null, which keeps
            // the following clips aligned.
            videoAudioOffsetMs += CoreTimeUtils.micro2milli(videoEndUs - videoStartUs)
            list.addAll(listOfNotNull(source, additionalAudioSource))
        }
        return list
    }

    private fun updateMusicPlayerSources() {
        musicPlayer.audios = videoAudios + musicEffects
    }

    private fun updateMusicSpeed() {
        // When speed effects are disabled, an empty list is passed instead of the stored effects.
        musicPlayer.setSpeedEffects(if (isSpeedEffectsEnabled) speedEffects else emptyList())
    }

    private fun updateSyncSpeed() {
        sync.setSpeedEffects(if (isSpeedEffectsEnabled) speedEffects else emptyList())
    }

    private fun updateVideoSpeed() {
        val speed = if (isSpeedEffectsEnabled) {
            val time = getCurrentTimeBundle()
            // The last effect whose span includes the current time wins. Example: matching effects
            // of 0.5 and then 2 give 2; no match leaves 1.
            speedEffects.fold(1f) { speed, effect ->
                if (effect.isIncludesIn(time)) {
                    effect.speedValue
                } else {
                    speed
                }
            }
        } else {
            1f
        }
        videoPlayer.speed = speed
    }

    override fun getCurrentTimeBundle(): TimeBundle =
        TimeBundle(
            window = sync.currentWindow,
            time = sync.currentPositionMs,
        )

    override val currentVideoRecordRange: VideoRecordRange?
        get() = videoRanges.getOrNull(sync.currentWindow)

    override val isEnded: Boolean
        get() = currentPlayerState == PlayerState.FINISHED

    /**
     * Must be called before the other calls that use the players; the video player starts with
     * repeat on and the current play flag.
     */
    override fun init(videoListener: PlayerVideoFrameListener, audioListener: PlayerAudioFrameListener?) {
        frameListener = videoListener
        this.audioListener = audioListener
        musicPlayer = AVPlayerMusic(
            context = context,
            audioListener = audioListener,
            sync = sync,
            outputProvider = audioOutputProvider
        )
        videoPlayer = AVPlayerVideo(context, internalFrameListener, drawSize, videoDecoderFactory, sync).apply {
            repeat = true
            listener = videoPlayerListener
            isPlaying = isMediaPlaying
        }
    }

    override fun isPlaying(): Boolean = isMediaPlaying

    override fun pause() {
        // Repeated pause calls are no-ops; video stops before music.
        if (!isMediaPlaying) return
        isMediaPlaying = false
        videoPlayer.isPlaying = isMediaPlaying
        musicPlayer.setPlaying(isMediaPlaying)
    }

    override fun play(repeat: Boolean) {
        // Repeated play calls are no-ops, so repeat is only applied on a real start; music starts
        // before video.
        if (isMediaPlaying) return
        isMediaPlaying = true
        videoPlayer.repeat = repeat
        musicPlayer.setPlaying(isMediaPlaying)
        videoPlayer.isPlaying = isMediaPlaying
    }

    override fun putVideoRanges(
        videoRanges: List<VideoRecordRange>,
        seekPosition: TimeBundle?,
    ): List<LongRange> {
        // Copies the ranges and returns the current durations unchanged when the video player
        // reports no need to reset. Otherwise the helper, sync, audio sources and music position
        // are updated before the video player receives the ranges.
        val newParcelUuidRanges = videoRanges.map { it.copy() }
        if (!videoPlayer.shouldSetRanges(newParcelUuidRanges)) return getResultRangeDurations()
        this.videoRanges = newParcelUuidRanges
        durationHelper.setVideoRanges(newParcelUuidRanges)
        sync.resetVideo()
        videoAudios = getVideoAudioSources(newParcelUuidRanges)
        updateMusicPlayerSources()
        musicPlayer.seekTo()
        // The seek time is relative to the clip's playFromMs. Example: window 1, time 500,
        // playFromMs 2000 seeks to 2500.
        val pos =
            seekPosition?.copy(time = seekPosition.time + (newParcelUuidRanges.getOrNull(seekPosition.window)?.playFromMs ?: 0L)
                .toInt())
        videoPlayer.setVideoRanges(newParcelUuidRanges, pos)
        videoPlayer.isPlaying = isMediaPlaying
        musicPlayer.setPlaying(isMediaPlaying)
        return getResultRangeDurations()
    }

    override fun release(onReleased: () -> Unit) {
        // Pauses first, then frees music, then video, which invokes onReleased.
        pause()
        musicPlayer.release()
        videoPlayer.release(onReleased)
    }

    override fun rewind() {
        seekTo(TimeBundle(0, 0))
    }

    override fun seekTo(timeBundle: TimeBundle) {
        // Without ranges there is nothing to seek; otherwise window must index videoRanges or this
        // throws.
        if (videoRanges.isEmpty()) {
            return
        }
        // Both players are stopped while sync and positions are reset, then restarted in play
        // order.
        if (isMediaPlaying) {
            videoPlayer.isPlaying = false
            musicPlayer.setPlaying(false)
        }

        sync.resetVideo()
        musicPlayer.seekTo()
        // Same offset rule as putVideoRanges: time plus the window's playFromMs.
        videoPlayer.seekTo(
            timeBundle.window,
            timeBundle.time + videoRanges[timeBundle.window].playFromMs
        )
        if (isMediaPlaying) {
            musicPlayer.setPlaying(true)
            videoPlayer.isPlaying = true
        }
    }

    override fun setDrawSize(size: Size) {
        if (drawSize == size) return
        drawSize = size
        // A non-null frameListener means init has run; touching videoPlayer earlier would throw.
        if (frameListener != null) videoPlayer.drawSize = size
    }

    override fun setListener(listener: PlayerWrapper.Listener) {
        this.listener = listener
    }

    override fun setMusicEffects(effects: List<MusicEffect>) {
        // Replaces only the music part of the sources; video audio is kept.
        musicEffects = effects.map { AudioSource.createFrom(it) }
        updateMusicPlayerSources()
    }

    override fun setSpeed(speedEffects: Iterable<SpeedTimedEffect>) {
        // toList takes a snapshot, so later changes to the caller's iterable are not seen.
        this.speedEffects = speedEffects.toList()
        updateMusicSpeed()
        updateSyncSpeed()
        updateVideoSpeed()
    }

    override fun setSpeedEnabled(isSpeedEffectsEnabled: Boolean) {
        this.isSpeedEffectsEnabled = isSpeedEffectsEnabled
        updateMusicSpeed()
        updateSyncSpeed()
        updateVideoSpeed()
    }

    override fun setVideoVolume(videoVolume: Float) {
        // Volume is baked into each video AudioSource, so a change rebuilds them all; an equal
        // value is skipped.
        if (this.videoVolume == videoVolume) return
        this.videoVolume = videoVolume
        videoAudios = getVideoAudioSources(videoRanges)
        updateMusicPlayerSources()
    }
}

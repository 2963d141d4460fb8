package com.fenriro.sdk.playback.internal.exoplayer

import android.content.Context
import android.os.ParcelUuid
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.effects.music.getAsTimelineRange
import com.fenriro.sdk.ve.effects.music.obtainVolume
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.upstream.DefaultDataSource

/**
 * Single musuc effect player with defined source and startOnTimeline position.
 * Provide correct playing and seek of an audio fragment.
 *
 */
@Suppress("TooManyFunctions")
class SingleMusicEffectPlayer(
    context: Context,
    musicEffect: MusicEffect
) : MusicEffectPlayer {

    private val player: ExoPlayer = ExoPlayer.Builder(context).build()

    private var musicEffect: MusicEffect = musicEffect

    /**
     * Fixed from the constructor effect; putMusicEffect does not change it.
     */
    private val trackId: ParcelUuid = musicEffect.uuid

    private var isVideoPlaying = false
    private var isEffectPlayed = false

    /**
     * Declared before init so the delegate exists when initWithEffect runs; not synchronized, so
     * it must be first used on one thread.
     */
    private val extractorFactory: ProgressiveMediaSource.Factory by lazy(LazyThreadSafetyMode.NONE) {
        val df = DefaultDataSource.Factory(context)
        // Constant-bitrate seeking lets seekTo work in files without a seek index.
        ProgressiveMediaSource.Factory(
            df,
            DefaultExtractorsFactory().apply { setConstantBitrateSeekingEnabled(true) }
        )
    }

    init {
        initWithEffect(musicEffect)
    }

    private fun initWithEffect(musicEffect: MusicEffect) {
        val source = extractorFactory.createMediaSource(MediaItem.fromUri(musicEffect.playUri))
        // Stops the previous source when putMusicEffect reloads the player.
        player.stop()
        player.setMediaSource(source)
        player.prepare()
        // The source loops instead of ending; the fragment's end is enforced in
        // updatePlayerPosition.
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.setSeekParameters(SeekParameters.EXACT)
        // Volume for position 0 applies until a seek or a position update sets it for the actual
        // time.
        player.volume = musicEffect.obtainVolume(0)
        player.seekTo(musicEffect.startOnSourceMs)
        // Prepared paused; only updatePlayerPosition or videoHasStarted start playback.
        player.playWhenReady = false
        isEffectPlayed = false
    }

    override fun getTrackId(): ParcelUuid = trackId

    override fun putMusicEffect(effect: MusicEffect) {
        this.musicEffect = effect
        initWithEffect(effect)
    }

    override fun release() {
        player.release()
    }

    override fun restart() {
        player.playWhenReady = false
        isEffectPlayed = false
        player.seekTo(musicEffect.startOnSourceMs)
    }

    override fun seekTo(ms: Long) {
        val timelineRange = musicEffect.getAsTimelineRange()
        if (ms > timelineRange.last) {
            // The seek position is after this effect's range, do nothing.
        } else if (ms >= timelineRange.first) {
            // The seek position is within this effect range, seek to an according timeline position.
            val position =
                (ms - musicEffect.startOnTimelineMs).toDouble() / musicEffect.effectDurationMs * musicEffect.normalSpeedEffectDurationMs

            // Example: startOnTimeline 2000, duration 4000, normal duration 8000, ms 3000 gives
            // 1000 / 4000 * 8000 = 2000 past startOnSource.
            player.seekTo(musicEffect.startOnSourceMs + position.toLong())
            player.volume = musicEffect.obtainVolume(ms.toInt())
        } else {
            // The seek position is before this effect's range, rewind to the fragment's start.
            player.seekTo(musicEffect.startOnSourceMs)
        }
        // Every branch leaves the player paused; a seek never resumes playback.
        player.playWhenReady = false
    }

    /**
     * initWithEffect does not touch playback parameters, so the speed survives putMusicEffect.
     */
    override fun setSpeed(speed: Float) {
        player.playbackParameters = PlaybackParameters(speed)
    }

    override fun updatePlayerPosition(ms: Int) {
        // Ignored while the video is paused or after the fragment finished, until restart,
        // putMusicEffect or videoHasStarted clears the flag.
        if (!isVideoPlaying || isEffectPlayed) return

        if (!player.isPlaying && ms >= musicEffect.startOnTimelineMs) {
            player.playWhenReady = true
        }
        // End is startOnTimeline plus duration, for example 2000 + 4000 stops at 6000 and marks
        // the fragment done.
        if (player.isPlaying && (ms >= musicEffect.startOnTimelineMs + musicEffect.effectDurationMs)) {
            player.playWhenReady = false
            isEffectPlayed = true
        }

        player.volume = musicEffect.obtainVolume(ms)
    }

    override fun videoHasStarted(ms: Long) {
        isVideoPlaying = true
        val timelineRange = musicEffect.getAsTimelineRange()
        if (ms < timelineRange.first) {
            // The seek position is behind this effect's start position, let's reset playing flag.
            isEffectPlayed = false
        } else if (ms in timelineRange) {
            // The seek position is within this effect range, seek to an according timeline position.
            isEffectPlayed = false
            val position =
                (ms - musicEffect.startOnTimelineMs).toDouble() / musicEffect.effectDurationMs * musicEffect.normalSpeedEffectDurationMs
            player.seekTo(musicEffect.startOnSourceMs + position.toLong())
            player.volume = musicEffect.obtainVolume(ms.toInt())
            // Unlike seekTo, starting inside the range begins playback at once.
            player.playWhenReady = true
        } else if (ms > timelineRange.last) {
            // The seek position is after this effect's end position, let's set done playing flag.
            isEffectPlayed = true
        }
    }

    override fun videoHasStopped() {
        isVideoPlaying = false
        player.playWhenReady = false
    }

    companion object {
        private const val LOG_TAG = "SingleMusicEffectPlayer"
    }

}

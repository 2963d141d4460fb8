package com.fenriro.sdk.playback.internal

import android.util.Size
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * The engine under [FenriroVideoPlayer]: decodes the ranges and hands each frame to the frame
 * listener, plays the audio and reports its state.
 */
interface PlayerWrapper {

    interface Listener {
        fun onStateChanged(state: PlayerState)
        fun onError(error: PlaybackError)
    }

    val currentVideoRecordRange: VideoRecordRange?

    val isEnded: Boolean

    fun init(videoListener: PlayerVideoFrameListener, audioListener: PlayerAudioFrameListener?)

    fun release(onReleased: () -> Unit)

    fun setListener(listener: Listener)

    fun getCurrentTimeBundle(): TimeBundle?

    fun seekTo(timeBundle: TimeBundle)

    fun play(loop: Boolean)

    fun pause()

    fun rewind()

    /** Told by the renderer which window and position it has drawn. */
    fun updatePlayerPosition(windowIndex: Int, positionMs: Int) = Unit

    fun setVideoVolume(volume: Float)

    fun isPlaying(): Boolean

    /** Returns the played span of each range in ms. */
    fun putVideoRanges(videoRanges: List<VideoRecordRange>, seekPosition: TimeBundle?): List<LongRange>

    fun setDrawSize(size: Size)

    fun setMusicEffects(effects: List<MusicEffect>)

    fun setSpeed(speedEffects: Iterable<SpeedTimedEffect>)

    fun setSpeedEnabled(isSpeedEffectsEnabled: Boolean)
}

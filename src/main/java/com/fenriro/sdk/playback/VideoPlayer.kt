package com.fenriro.sdk.playback

import android.graphics.Bitmap
import android.util.Size
import android.view.SurfaceHolder
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Preview player of the editor screens: plays a list of video ranges with music and draws the
 * visual effects over them on a surface.
 */
interface VideoPlayer {

    /** Events of the player; they may arrive on the player's threads. */
    interface Callback {
        fun onPlayStateChanged(state: PlayerState) {}
        fun onVideoPositionChanged(position: Int) {}
        fun onRangeDurationsMsUpdated(durationsMs: List<LongRange>) {}
        fun onVideoPlaybackError(error: PlaybackError) {}
        fun onViewportChanged(viewport: GlViewport) {}
        fun onScreenshotTaken(bmp: Bitmap) {}
    }

    /** Tells when a mask effect starts and ends its first activation. */
    interface MaskEffectsListener {
        fun onEffectInitialActivationStart(path: String)
        fun onEffectInitialActivationDone(path: String)
    }

    /** True once the player has its render thread and wrapper, i.e. after prepare. */
    val isPrepared: Boolean

    /** Path of the source of the range being played, or null without ranges. */
    val videoFile: String?

    /** Makes the render thread and the engine for frames of [size]; done by the provider. */
    fun prepare(size: Size)

    fun setCallback(callback: Callback?)

    fun setMaskEffectsListener(listener: MaskEffectsListener?)

    fun setSurfaceHolder(holder: SurfaceHolder)

    fun clearSurfaceHolder(holder: SurfaceHolder)

    fun setScaleType(scaleType: PlayerScaleType)

    fun setVideoRanges(ranges: List<VideoRecordRange>, positionMs: Int = 0)

    fun setEffects(effects: Effects)

    fun setMusicEffects(effects: List<MusicEffect>)

    fun setVolume(volume: Float)

    fun setLutIntensity(intensity: Float)

    fun enableObjectEffects(enable: Boolean)

    fun enableSpeedEffects(enable: Boolean)

    fun play(repeat: Boolean)

    fun pause()

    fun seekTo(positionMs: Int)

    /** Draws the next frame into a bitmap, delivered to [Callback.onScreenshotTaken]. */
    fun takeScreenshot()

    /** Releases the player; with [waitForRelease] the call returns once all is released. */
    fun release(waitForRelease: Boolean)
}

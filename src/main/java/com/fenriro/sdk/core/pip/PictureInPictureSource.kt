package com.fenriro.sdk.core.pip

import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams
import com.fenriro.sdk.core.media.ReleasableObject
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType

/**
 * One video input of the picture-in-picture composition: it delivers a texture per rendered frame
 * and, while recording, its sound to the encoder.
 */
interface PictureInPictureSource : ReleasableObject {

    /**
     * Audio source the encoder has to mix in, or null when this source sends no sound.
     */
    val audioEncodeParams: AudioEncodeSourceParams?

    val type: PiPParamsSourceType

    /**
     * Prepares the source on the GL thread.
     */
    fun init()

    /**
     * Sets the videos to play, in order.
     */
    fun input(files: List<PictureInPictureSourceParams>)

    fun isReadyToPlay(): Boolean

    /**
     * The frame for this render time, or null while none is available yet.
     */
    fun update(timeUs: Long): PictureInPictureDrawData?

    /**
     * Called after the frame returned by [update] has been drawn.
     */
    fun onUpdateFinished()

    fun prepareToPlay()

    /**
     * Starts playback; the sound goes to [sender] stamped from [offsetUs] on.
     */
    fun play(sender: AudioDataSender?, offsetUs: Long)

    fun seekTo(offsetUs: Long)

    fun setVolume(volume: Float)

    fun stop()
}

package com.fenriro.sdk.playback.internal.exoplayer

import android.os.ParcelUuid
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Provide work of the single musuc effect player.
 *
 */
interface MusicEffectPlayer {

    /** Method for getting trackId of associated music effect */
    fun getTrackId(): ParcelUuid

    /** Method for reloading source with a new music effect */
    fun putMusicEffect(musicEffect: MusicEffect)

    /** Method for resource release  */
    fun release()

    /** Method for restarting audio fragment  */
    fun restart()

    /** Method for seeking audio fragment to concrete position in a timeline  */
    fun seekTo(ms: Long)

    /** Method for setting custom playback audio speed  */
    fun setSpeed(speed: Float)

    /** Method for coordinating the position with other instances  */
    fun updatePlayerPosition(ms: Int)

    /** Method for marking that video source was started  */
    fun videoHasStarted(ms: Long)

    /** Method for marking that video source was stopped  */
    fun videoHasStopped()
}

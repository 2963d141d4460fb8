/*
 * Declares a player contract prepared from an EditorMusicEffect and driven through start, pause,
 * seek, reset and release, with volume, a playback position range, a fade effect and position
 * callbacks.
 */
package app.zenteto

import android.content.Context
import android.util.Range
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

interface AudioPlayer2 {

    fun prepare(context: Context, effect: EditorMusicEffect)

    fun start()

    fun pause()

    fun reset()

    fun release()

    fun seekTo(positionMs: Int)

    fun isPlaying(): Boolean

    fun setVolume(volume: Float)

    fun requestCurrentPositionUpdates(delayMillis: Long = 1L, callback: (Long) -> Unit = {})

    fun setPositionRange(positionRange: Range<Float>)

    fun setFadeEffect(fadeEffect: FadeEffect)
}

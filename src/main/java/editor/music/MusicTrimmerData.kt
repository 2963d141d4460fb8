/*
 * Groups a fade effect, a playback duration and a volume as one value.
 */
package editor.music

import com.fenriro.sdk.core.effects.FadeEffect

data class MusicTrimmerData(
    val fadeEffect: FadeEffect,
    val playbackDuration: Long,
    val volume: Float,
)

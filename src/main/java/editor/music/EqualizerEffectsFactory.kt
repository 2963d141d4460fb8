/*
 * Exposes the equalizer-backed track action list through the MusicEffectsSource interface.
 */
package editor.music

import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

fun create(equalizerEffects: List<VideoEffectProvider<EqualizerEffect>>): MusicEffectsSource {
    return EqualizerEffectProvider(equalizerEffects)
}

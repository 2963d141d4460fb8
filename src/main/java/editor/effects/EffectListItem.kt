package editor.effects

import com.fenriro.sdk.core.effects.CheckableEffect
import equalizer.EqualizerItemType

/**
 * A row of the music editor's equalizer list.
 */
data class EffectListItem(
    val checkableEffect: CheckableEffect,
    val status: EffectStatus
) {
    /**
     * The "normal" row, which removes the equalizer, is the only one without a provider.
     */
    val type: EqualizerItemType
        get() = if (checkableEffect.effect.provider == null) EqualizerItemType.Default else EqualizerItemType.Preset
}

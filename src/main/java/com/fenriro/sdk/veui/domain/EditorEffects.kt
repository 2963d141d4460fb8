package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable

/**
 * The effects the editor offers, in the order they are shown: visual (fx) effects, time (speed)
 * effects, equalizer presets of music and transitions between clips.
 */
class EditorEffects(
    val visual: List<VideoEffectProvider<VisualEffectDrawable>>,
    val time: List<VideoEffectProvider<SpeedEffectDrawable>>,
    val equalizer: List<VideoEffectProvider<EqualizerEffect>>,
    val transitions: List<TransitionEffectProvider<VisualEffectDrawable>>
)

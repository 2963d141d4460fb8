package com.fenriro.sdk.core.effects

/**
 * Input of theme generation: the clips, the audio data file and the ids of the effects and
 * transitions a theme may use.
 */
data class ThemeParams(
    val videos: List<VisualClipVideo>,
    val audioFilePath: String,
    val fxEffectIds: List<String>,
    val transitionEffectIds: List<String>
)

package com.fenriro.sdk.veui.domain

/**
 * The timed effects the selected auto cut theme put on the video.
 */
data class SerializableAutoCutEffectsParams(
    val effects: List<SerializableTimedEffectParams> = emptyList()
)

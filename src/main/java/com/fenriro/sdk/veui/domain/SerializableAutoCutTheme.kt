package com.fenriro.sdk.veui.domain

/**
 * One auto cut theme: its music track and the timed effects it applies.
 */
data class SerializableAutoCutTheme(
    val trackId: String,
    val trackName: String,
    val trackArtist: String,
    val trackUrl: String,
    val trackCoverUrl: String,
    val subtitle: String,
    val trackDuration: Long,
    val effects: List<SerializableTimedEffectParams>
)

/*
 * Pairs a track id with its timed visual effects, without the track's other details.
 */
package com.fenriro.sdk.ve.data.autocut

import com.fenriro.sdk.ve.effects.VisualTimedEffect

data class AutoCutThemeWithTrackId(
    val trackId: String,
    val effects: List<VisualTimedEffect>,
)

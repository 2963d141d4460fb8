/*
 * Describes a music track and the timed visual effects applied with it in an auto-cut.
 */
package com.fenriro.sdk.ve.data.autocut

import com.fenriro.sdk.ve.effects.VisualTimedEffect

data class AutoCutTheme(
    val trackId: String,
    val trackName: String,
    val subtitle: String,
    val trackArtist: String,
    val trackCoverUrl: String,
    val trackUrl: String,
    val trackDuration: Long,
    val effects: List<VisualTimedEffect>,
) {
    /**
     * Lists only the track id and each effect's start, end and drawable, leaving out the other
     * track fields.
     */
    override fun toString(): String {
        return "audio track id $trackId effects   ${effects.map { "${it.startTotal} - ${it.endTotal} ${it.drawable}" }}"
    }
}

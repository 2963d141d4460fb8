/*
 * Immutable value for one track: its metadata, URLs, duration and music-library origin flag.
 */
package com.fenriro.sdk.ve.data.autocut

data class AutoCutTrack(
    val id: String,
    val trackName: String,
    val subtitle: String,
    val artist: String,
    val trackUrl: String,
    val imageUrl: String,
    val duration: Long,
    val isFromMusicLibrary: Boolean
)

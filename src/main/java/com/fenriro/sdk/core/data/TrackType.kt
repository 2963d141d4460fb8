package com.fenriro.sdk.core.data

/**
 * Kind of audio asked for: music tracks, sound effects, or both.
 */
enum class TrackType {
    TRACK,
    EFFECT,
    ALL
}

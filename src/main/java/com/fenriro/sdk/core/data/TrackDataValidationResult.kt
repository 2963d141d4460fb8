package com.fenriro.sdk.core.data

/**
 * Result of checking an audio track before it is used.
 */
enum class TrackDataValidationResult {
    /**
     * The track can be used.
     */
    ACCEPTABLE,

    /**
     * The file can not be read or has no audio.
     */
    NOT_AVAILABLE,

    /**
     * The track is shorter than required.
     */
    TOO_SHORT
}

package com.fenriro.sdk.audiobrowser.domain

/**
 * Where a track's file is: on this device, or on a server it must first be downloaded from.
 */
enum class TrackSource {
    LOCAL,
    REMOTE
}

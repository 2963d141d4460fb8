package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

/**
 * Converts nanoseconds to milliseconds with truncating division, so 2_500_000 ns becomes 2 ms.
 */
internal fun Long.parseNsToMs(): Long = this / 1000_000

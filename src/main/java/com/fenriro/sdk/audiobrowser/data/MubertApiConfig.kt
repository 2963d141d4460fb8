package com.fenriro.sdk.audiobrowser.data

/**
 * Access and generation settings for Mubert: the licence and token the host holds (none is
 * bundled, so they start empty), and the length, format, intensity, bitrate and number of the
 * tracks generated per request.
 */
data class MubertApiConfig(
    val mubertLicence: String = "",
    val mubertToken: String = "",
    val generatedTrackDurationSec: Int = 60,
    val generatedTrackFormat: String = "mp3",
    val generatedTrackIntencity: String = "high",
    val generateTrackBitrate: Int = 128,
    val generatedTracksAmount: Int = 3
)

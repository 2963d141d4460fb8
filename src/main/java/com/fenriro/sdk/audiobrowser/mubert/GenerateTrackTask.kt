package com.fenriro.sdk.audiobrowser.mubert

/**
 * A track Mubert generates: its task id, status and the link it is downloaded from once DONE.
 */
data class GenerateTrackTask(
    val id: String,
    val status: GenerateStatus,
    val url: String
)

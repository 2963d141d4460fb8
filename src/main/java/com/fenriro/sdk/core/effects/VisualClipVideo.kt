package com.fenriro.sdk.core.effects

/**
 * A clip given to theme generation: the video file and the part of it that is played, in seconds.
 */
data class VisualClipVideo(
    val filePath: String,
    val startSec: Float,
    val durationSec: Float
)

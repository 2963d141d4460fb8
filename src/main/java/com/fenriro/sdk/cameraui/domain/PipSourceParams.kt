package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.core.pip.PictureInPictureSourceParams

/**
 * A validated picture-in-picture source with its duration, which caps the recording.
 */
data class PipSourceParams(
    val params: PictureInPictureSourceParams,
    val durationMs: Long
)

package com.fenriro.sdk.core.pip.params

/**
 * Inputs of the picture-in-picture composition: the camera and the extra (played) video.
 */
enum class PiPParamsSourceType {
    CAMERA,
    EXTRA
}

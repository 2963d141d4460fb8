package com.fenriro.sdk.core.data

/**
 * Screen a saved session belongs to.
 */
enum class SessionType {
    CAMERA,
    TRIMMER,
    EDITOR
}

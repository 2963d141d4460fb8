package com.fenriro.sdk.cameraui.ui

/**
 * What the record button makes: a video clip, or a photo turned into a clip.
 */
enum class RecordMode {
    Video,
    Photo
}

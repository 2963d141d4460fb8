package com.fenriro.sdk.veui.domain

/**
 * Tells which aspect ratio the timeline thumbnails have.
 */
interface ThumbAspectProvider {
    fun provide(): ThumbAspect
}

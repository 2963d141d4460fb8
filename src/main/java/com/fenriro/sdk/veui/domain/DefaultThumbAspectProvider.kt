package com.fenriro.sdk.veui.domain

/**
 * Thumbnails follow the edited video.
 */
class DefaultThumbAspectProvider : ThumbAspectProvider {
    override fun provide(): ThumbAspect = ThumbAspect.ByVideo
}

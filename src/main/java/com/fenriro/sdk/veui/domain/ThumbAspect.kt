package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.AspectRatio

/**
 * The aspect ratio of the thumbnails on the timelines.
 */
sealed class ThumbAspect {

    /** Every thumbnail has [aspectRatio], whatever the video is. */
    data class Fixed(val aspectRatio: AspectRatio) : ThumbAspect()

    /** Thumbnails follow the aspect ratio of the edited video. */
    object ByVideo : ThumbAspect()
}

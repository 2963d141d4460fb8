package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.AspectRatio

/**
 * Vertical 9:16 video, the format of stories and reels.
 */
class DefaultAspectRatioProvider : AspectRatioProvider {

    override fun provide(): AspectRatio = AspectRatio(WIDTH / HEIGHT)

    private companion object {
        const val WIDTH = 9.0
        const val HEIGHT = 16.0
    }
}

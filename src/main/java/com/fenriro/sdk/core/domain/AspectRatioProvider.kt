package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.AspectRatio

/**
 * Provides the aspect ratio of the video being made.
 */
interface AspectRatioProvider {
    fun provide(): AspectRatio
}

package com.fenriro.sdk.cameraui.data

/**
 * Length of the clip a taken photo becomes.
 */
interface SlideshowVideoDurationProvider {
    fun getSlideshowVideoDuration(): Long
}

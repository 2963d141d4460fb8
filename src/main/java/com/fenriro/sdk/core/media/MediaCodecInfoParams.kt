package com.fenriro.sdk.core.media

import android.media.MediaCodecInfo

/**
 * Capabilities of one codec for one MIME type, as text for logs.
 */
class MediaCodecInfoParams(
    private val codecInfo: MediaCodecInfo,
    private val mimeType: String
) {

    /**
     * Codec name with, when the codec handles the type, its colour formats, profile levels and,
     * for video, the size and frame rate ranges; otherwise a note that the type is not supported.
     */
    fun getInfoText(): String = buildString {
        append("codec = ").append(codecInfo.name)
        val capabilities = try {
            codecInfo.getCapabilitiesForType(mimeType)
        } catch (e: IllegalArgumentException) {
            append("; type not supported")
            return@buildString
        }
        append("; color formats = ").append(capabilities.colorFormats.joinToString())
        append("; profiles = ")
        append(capabilities.profileLevels.joinToString { "${it.profile}/${it.level}" })
        capabilities.videoCapabilities?.let { video ->
            append("; widths = ").append(video.supportedWidths)
            append("; heights = ").append(video.supportedHeights)
            append("; frame rates = ").append(video.supportedFrameRates)
            append("; bitrates = ").append(video.bitrateRange)
        }
        append("; max instances = ").append(capabilities.maxSupportedInstances)
    }
}

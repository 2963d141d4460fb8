package com.fenriro.sdk.core.media

import android.media.MediaCodecInfo
import android.media.MediaFormat

/**
 * Export video format together with the device's codecs, for logging what the encoders can do
 * with it.
 */
class MediaFormatParams(
    private val format: MediaFormat,
    private val codecInfos: List<MediaCodecInfo>
) {

    /**
     * The format, then one line per encoder of its MIME type saying whether it accepts the format.
     */
    fun getExportCapabilitiesInfoText(): String = buildString {
        val mimeType = format.getString(MediaFormat.KEY_MIME)
        append("format = ").append(format)
        val encoders = codecInfos.filter { info ->
            info.isEncoder && info.supportedTypes.any { it.equals(mimeType, ignoreCase = true) }
        }
        if (encoders.isEmpty()) {
            append("\nno encoder for ").append(mimeType)
        }
        encoders.forEach { info ->
            val supported = try {
                info.getCapabilitiesForType(mimeType).isFormatSupported(format)
            } catch (e: IllegalArgumentException) {
                false
            }
            append("\n").append(info.name).append(" supports format = ").append(supported)
            if (mimeType != null) {
                append("; ").append(MediaCodecInfoParams(info, mimeType).getInfoText())
            }
        }
    }
}

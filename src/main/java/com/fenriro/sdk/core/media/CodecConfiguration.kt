package com.fenriro.sdk.core.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build

/**
 * Video encoder to use: the MIME type and, when the device lists one, the codec name. Export starts
 * with [findCodec] and moves on with [switchToFallback] when encoding fails.
 */
data class CodecConfiguration(
    val mimeType: String,
    val codecName: String?
) {

    companion object {

        private fun encodersFor(mimeType: String): List<MediaCodecInfo> =
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
                .filter { info -> info.isEncoder && info.supportedTypes.any { it.equals(mimeType, ignoreCase = true) } }
                // Hardware encoders first; the order is kept otherwise.
                .sortedBy { info -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info.isHardwareAccelerated) 0 else 1 }

        /**
         * The first HEVC encoder when HEVC is asked for and present, else the first AVC encoder.
         */
        @JvmStatic
        fun findCodec(useHevcIfPossible: Boolean): CodecConfiguration {
            if (useHevcIfPossible) {
                encodersFor(MediaFormat.MIMETYPE_VIDEO_HEVC).firstOrNull()?.let {
                    return CodecConfiguration(MediaFormat.MIMETYPE_VIDEO_HEVC, it.name)
                }
            }
            return CodecConfiguration(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                encodersFor(MediaFormat.MIMETYPE_VIDEO_AVC).firstOrNull()?.name
            )
        }

        /**
         * The next encoder of the same type after the failed one, then, after HEVC, the first AVC
         * encoder. When nothing is left the same configuration is returned, which ends retrying.
         */
        @JvmStatic
        fun switchToFallback(failed: CodecConfiguration): CodecConfiguration {
            val sameType = encodersFor(failed.mimeType)
            val failedIndex = sameType.indexOfFirst { it.name == failed.codecName }
            sameType.getOrNull(failedIndex + 1)?.takeIf { failedIndex >= 0 }?.let {
                return CodecConfiguration(failed.mimeType, it.name)
            }
            if (failed.mimeType == MediaFormat.MIMETYPE_VIDEO_HEVC) {
                return CodecConfiguration(
                    MediaFormat.MIMETYPE_VIDEO_AVC,
                    encodersFor(MediaFormat.MIMETYPE_VIDEO_AVC).firstOrNull()?.name
                )
            }
            return failed
        }
    }
}

/*
 * Derives MediaCodec input settings from a codec name and codec-specific data: a MIME type, a
 * maximum input buffer size, and a list of initialization buffers.
 */
package com.fenriro.sdk.ve.media

import android.media.MediaFormat

import com.google.android.exoplayer2.util.ParsableByteArray

import com.google.android.exoplayer2.video.AvcConfig
import com.google.android.exoplayer2.video.HevcConfig

/**
 * Provide parsing methods for decoding video stream
 */
internal object VideoFormatParser {
    /**
     * For example, "h264" becomes "video/avc", while "hevc" passes through as "video/hevc".
     */
    fun parseMime(codecName: String) = "video/${codecName.replace("h264", "avc")}"

    fun parseMaxInputSize(mime: String, width: Int, height: Int) = when (mime) {
        // Rounds each dimension up to 16-pixel macroblocks; for example, 1920x1080 gives
        // 120*68*256*3/4 = 1566720 bytes.
        MediaFormat.MIMETYPE_VIDEO_AVC -> (width + 15).div(16) * (height + 15).div(16) * 16 * 16 * 3 / 4
        MediaFormat.MIMETYPE_VIDEO_HEVC -> width * height * 3 / 8
        else -> width * height * 3 / 2
    }

    /**
     * If parsing throws, the raw csd is used as a single buffer, the same as for other MIME types.
     */
    fun parseCsd(mime: String, csd: ByteArray): List<ByteArray> = runCatching {
        val csdBuffer = ParsableByteArray(csd)
        when (mime) {
            MediaFormat.MIMETYPE_VIDEO_AVC -> AvcConfig.parse(csdBuffer).initializationData
            MediaFormat.MIMETYPE_VIDEO_HEVC -> HevcConfig.parse(csdBuffer).initializationData
            else -> listOf(csd)
        }
    }.getOrDefault(listOf(csd))
}

package com.fenriro.sdk.ve.media

import android.media.MediaFormat

import l8.a0_2

import m8.a_2
import m8.g_2

/**
 * Provide parsing methods for decoding video stream
 */
internal object VideoFormatParser {
    /**
     * Turns "h264" into "video/avc" to match MIMETYPE_VIDEO_AVC. Other names pass through
     * unchanged.
     */
    fun parseMime(codecName: String) = "video/${codecName.replace("h264", "avc")}"

    fun parseMaxInputSize(mime: String, width: Int, height: Int) = when (mime) {
        // Rounds up to 16-pixel blocks. For example, 1920x1080 gives 120×68×256×3/4 = 1566720
        // bytes.
        MediaFormat.MIMETYPE_VIDEO_AVC -> (width + 15).div(16) * (height + 15).div(16) * 16 * 16 * 3 / 4
        MediaFormat.MIMETYPE_VIDEO_HEVC -> width * height * 3 / 8
        else -> width * height * 3 / 2
    }

    /**
     * An unknown mime or any parse failure returns the whole csd as a single entry.
     */
    fun parseCsd(mime: String, csd: ByteArray): List<ByteArray> = runCatching {
        val csdBuffer = a0_2(csd)
        when (mime) {
            MediaFormat.MIMETYPE_VIDEO_AVC -> a_2.b(csdBuffer).a
            MediaFormat.MIMETYPE_VIDEO_HEVC -> g_2.a(csdBuffer).a
            else -> listOf(csd)
        }
    }.getOrDefault(listOf(csd))
}

package com.fenriro.sdk.core.media

import android.net.Uri
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Names for new media files.
 */
class MediaFileNameHelper {

    /**
     * Name from the current time to the millisecond, e.g. "20240131_154502_123".
     */
    fun generateTimestampName(): String =
        SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US).format(Date())

    companion object {
        private const val TIMESTAMP_PATTERN = "yyyyMMdd_HHmmss_SSS"

        /**
         * The file beside the video with the same name and the given extension, e.g.
         * /a/video.mp4 with "png" gives /a/video.png. The file is not created.
         */
        @JvmStatic
        fun convertVideoUriToImageFile(videoUri: Uri, extension: String): File {
            val video = File(requireNotNull(videoUri.path) { "Uri without path: $videoUri" })
            return File(video.parentFile, "${video.nameWithoutExtension}.$extension")
        }
    }
}

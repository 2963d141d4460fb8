/*
 * Classifies media by file extension or MIME type as video, picture, audio or unknown, using each
 * entry's set of supported formats. Both lookups check VIDEO, then PICTURE, then AUDIO, and the
 * first set that contains the key wins.
 */
package com.fenriro.sdk.core

import android.media.MediaFormat
import com.fenriro.sdk.core.ext.getExtensionFromMimeType
import java.io.File
import java.util.Locale

enum class SupportedMediaResourceType(val supportedFormats: Set<String>) {

    VIDEO(setOf("mp4", "mov", MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC)),
    PICTURE(setOf("jpg", "gif", "heic", "raf", "nef", "cr2", "jpeg", "png", "bmp")),
    AUDIO(setOf("mp3", "aac", "wav", "ogg", "m4a", "flac")),
    UNKNOWN(setOf());

    companion object {

        /**
         * Finds supported media type by file extension
         * @param fileName - file name
         */
        @JvmStatic
        fun findType(fileName: String): SupportedMediaResourceType {
            // The extension is lowercased before matching, so "clip.MP4" gives "mp4" and matches
            // VIDEO.
            val fExt = File(fileName).extension.lowercase(Locale.ENGLISH)
            return when {
                VIDEO.supportedFormats.contains(fExt) -> VIDEO
                PICTURE.supportedFormats.contains(fExt) -> PICTURE
                AUDIO.supportedFormats.contains(fExt) -> AUDIO
                else -> UNKNOWN
            }
        }

        @JvmStatic
        fun findTypeByMimeType(mimeType: String): SupportedMediaResourceType {
            val mimeExt = getExtensionFromMimeType(mimeType)
            return when {
                VIDEO.supportedFormats.contains(mimeExt) -> VIDEO
                PICTURE.supportedFormats.contains(mimeExt) -> PICTURE
                AUDIO.supportedFormats.contains(mimeExt) -> AUDIO
                else -> UNKNOWN
            }.takeIf { it != UNKNOWN } ?: when {
                VIDEO.supportedFormats.contains(mimeType) -> VIDEO
                else -> UNKNOWN
            }
        }
    }
}

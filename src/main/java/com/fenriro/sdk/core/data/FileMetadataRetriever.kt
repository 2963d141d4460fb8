package com.fenriro.sdk.core.data

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import java.io.Closeable

/**
 * Metadata of a media file, read with [MediaMetadataRetriever]. Close it after use.
 */
class FileMetadataRetriever private constructor(
    private val retriever: MediaMetadataRetriever
) : Closeable {

    /**
     * Width of the video frames as stored, 0 if unknown.
     */
    val width: Int
        get() = intValue(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)

    val height: Int
        get() = intValue(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)

    /**
     * Clockwise rotation to apply when showing the video: 0, 90, 180 or 270.
     */
    val videoRotationDegrees: Int
        get() = intValue(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)

    /**
     * Width over height as the video is shown (rotation applied), 0.0 if the size is unknown.
     */
    val aspectRatio: Double
        get() {
            val rotated = videoRotationDegrees == 90 || videoRotationDegrees == 270
            val shownWidth = if (rotated) height else width
            val shownHeight = if (rotated) width else height
            return if (shownHeight == 0) 0.0 else shownWidth.toDouble() / shownHeight
        }

    fun hasAudio(): Boolean =
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == YES

    override fun close() {
        retriever.release()
    }

    private fun intValue(key: Int): Int =
        retriever.extractMetadata(key)?.toIntOrNull() ?: 0

    companion object {
        private const val TAG = "FileMetadataRetriever"
        private const val YES = "yes"

        /**
         * @return the metadata of [uri], or null if the file can not be opened
         */
        fun getForUri(context: Context, uri: Uri): FileMetadataRetriever? =
            open(uri) { setDataSource(context, uri) }

        /**
         * For file uris (or plain paths), no context needed.
         */
        fun getForUri(uri: Uri): FileMetadataRetriever? =
            open(uri) { setDataSource(uri.path ?: uri.toString()) }

        private fun open(uri: Uri, setSource: MediaMetadataRetriever.() -> Unit): FileMetadataRetriever? {
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setSource()
                FileMetadataRetriever(retriever)
            } catch (e: RuntimeException) {
                Log.w(TAG, "Can not read metadata of $uri", e)
                retriever.release()
                null
            }
        }
    }
}

package com.fenriro.sdk.ve.ext

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.ve.domain.VideoRecordRange
import java.io.IOException

object VideoEditorUtils {

    private const val TAG = "VideoEditorUtils"
    private const val DEFAULT_MIME_TYPE = "video/mp4"

    /**
     * A clip of the whole video at [uri], played at normal speed: a camera clip, a gallery clip,
     * or else a slideshow clip (made from pictures).
     *
     * @return null when the video's duration cannot be read
     */
    @JvmStatic
    fun createVideoRecordRange(
        uri: Uri,
        context: Context,
        isFromCamera: Boolean,
        isFromGallery: Boolean
    ): VideoRecordRange? {
        val durationMs = try {
            DurationExtractor().extractDurationMilliSec(context, uri)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Cannot select video track of $uri", e)
            return null
        } catch (e: IOException) {
            Log.w(TAG, "Cannot read duration of $uri", e)
            return null
        }
        val containsAudio = FileMetadataRetriever.getForUri(context, uri)?.use { it.hasAudio() } ?: false
        return VideoRecordRange(
            durationMs = durationMs,
            speed = Speed.X1.value,
            sourceUri = uri,
            mimeType = context.contentResolver.getType(uri) ?: DEFAULT_MIME_TYPE,
            type = when {
                isFromCamera -> VideoSourceType.CAMERA
                isFromGallery -> VideoSourceType.GALLERY
                else -> VideoSourceType.SLIDESHOW
            },
            containsAudio = containsAudio
        )
    }
}

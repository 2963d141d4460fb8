package com.fenriro.sdk.core.media

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import java.io.File

/**
 * A video of the session: its source, duration, the played range, speed and rotation, and the
 * audio that goes with it.
 */
interface VideoDetails {
    val sourceUri: Uri
    val durationMs: Long
    val speed: Float
    val mimeType: String
    val playFromMs: Long
    val playToMs: Long
    val rotation: Rotation
    val type: VideoSourceType

    /**
     * Still image the video was made from, if any.
     */
    val imageSourceUri: Uri?

    /**
     * Whether the video was recorded with a picture-in-picture video.
     */
    val pipApplied: Boolean
    val additionalAudioSourceUri: Uri
    val additionalAudioSourceVolume: Float
    val containsAudio: Boolean
}

/**
 * Whether the source can still be read: a file must exist and be readable, a content uri must
 * open for reading.
 */
fun VideoDetails.isAvailable(context: Context): Boolean = when (sourceUri.scheme) {
    null, ContentResolver.SCHEME_FILE -> sourceUri.path?.let { File(it).canRead() } ?: false
    else -> try {
        context.contentResolver.openFileDescriptor(sourceUri, "r")?.use { true } ?: false
    } catch (e: Exception) {
        false
    }
}

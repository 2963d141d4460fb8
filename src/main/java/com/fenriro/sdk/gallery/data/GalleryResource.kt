package com.fenriro.sdk.gallery.data

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.data.MediaValidationResultType
import java.util.UUID

/**
 * An item of the device gallery shown in the gallery grid: a [VideoGalleryResource] or an
 * [ImageGalleryResource].
 */
sealed class GalleryResource {
    abstract val sourceUri: Uri

    /** Name of the album (bucket) the item belongs to. */
    abstract val album: String
    abstract val width: Int
    abstract val height: Int

    /** Result of checking the file, or null while it is not checked yet. */
    abstract val validationResult: MediaValidationResultType?

    /**
     * One gallery item, checked or not yet: the gallery merges each reload into the items it
     * knows, and keeps picks, by equality, so an item is told by its uri.
     */
    final override fun equals(other: Any?): Boolean = other is GalleryResource && other.sourceUri == sourceUri

    final override fun hashCode(): Int = sourceUri.hashCode()

    /** The id of the item's thumbnail, the same for the same uri. */
    fun provideThumbId(): ParcelUuid =
        ParcelUuid(UUID.nameUUIDFromBytes(sourceUri.toString().toByteArray()))
}

data class VideoGalleryResource(
    val duration: Long,
    val speed: Float,
    override val sourceUri: Uri,
    override val album: String,
    override val width: Int = 0,
    override val height: Int = 0,
    override val validationResult: MediaValidationResultType? = null,
    val playFromMs: Long = 0L,
    val playToMs: Long = duration
) : GalleryResource() {

    /** The playback duration of the span [playFromMs]..[playToMs] at [speed]. */
    fun provideDuration(): Long = ((playToMs - playFromMs) / speed).toLong()
}

data class ImageGalleryResource(
    override val sourceUri: Uri,
    override val album: String,
    override val width: Int,
    override val height: Int,
    val mimeType: String,
    override val validationResult: MediaValidationResultType?
) : GalleryResource()

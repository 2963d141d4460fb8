package com.fenriro.sdk.core.data

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.media.gallery.Video

/**
 * Reads the pictures and videos of the device gallery (MediaStore), newest first.
 *
 * Videos shorter than [minVideoSourceDuration] milliseconds are left out. Each file gets the
 * result of [validationWrapper]. The list is kept until the media of the device changes
 * ([onMediaContentChanged]).
 */
class EditorMediaContentLoader(
    private val context: Context,
    private val minVideoSourceDuration: Long,
    private val validationWrapper: MediaDataGalleryValidationWrapper
) : MediaContentChangeListener, LastMediaResourceProvider, SimpleMediaDataProvider {

    @Volatile
    private var cachedResources: List<SimpleGalleryResource>? = null

    override fun onMediaContentChanged() {
        cachedResources = null
    }

    override fun getLastResourceUri(): Uri? =
        loadSimpleGalleryResources().firstOrNull()?.sourceUri

    override fun loadSimpleGalleryResources(): List<SimpleGalleryResource> =
        cachedResources ?: (loadPictures() + loadVideos())
            .sortedByDescending { it.second }
            .map { it.first }
            .also { cachedResources = it }

    /**
     * Finds [uri] in the gallery; a file the gallery does not list is read as a picture or video
     * by its type.
     */
    override fun convertToSimpleGalleryResource(uri: Uri): SimpleGalleryResource? {
        loadSimpleGalleryResources().firstOrNull { it.sourceUri == uri }?.let { return it }
        val type = context.contentResolver.getType(uri).orEmpty()
        val name = uri.lastPathSegment
        return when {
            type.startsWith(MIME_VIDEO) -> Video(uri, name, "", 0L, validationWrapper.validate(uri))
            type.startsWith(MIME_IMAGE) -> Picture(uri, name, "", validationWrapper.validate(uri))
            else -> null
        }
    }

    /**
     * Pictures with the time they were added.
     */
    private fun loadPictures(): List<Pair<SimpleGalleryResource, Long>> =
        query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED
            ),
            selection = null
        ) { cursor, uri ->
            Picture(
                sourceUri = uri,
                displayName = cursor.getString(1),
                albumName = cursor.getString(2).orEmpty(),
                validationResultType = validationWrapper.validate(uri)
            ) to cursor.getLong(3)
        }

    /**
     * Videos long enough, with the time they were added.
     */
    private fun loadVideos(): List<Pair<SimpleGalleryResource, Long>> =
        query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DURATION
            ),
            selection = "${MediaStore.Video.Media.DURATION} >= $minVideoSourceDuration"
        ) { cursor, uri ->
            Video(
                sourceUri = uri,
                displayName = cursor.getString(1),
                albumName = cursor.getString(2).orEmpty(),
                duration = cursor.getLong(4),
                validationResultType = validationWrapper.validate(uri)
            ) to cursor.getLong(3)
        }

    private fun <T> query(
        contentUri: Uri,
        projection: Array<String>,
        selection: String?,
        map: (Cursor, Uri) -> T
    ): List<T> = context.queryMedia(contentUri, projection, selection, null, TAG, map)

    private companion object {
        const val TAG = "EditorMediaContentLoader"
        const val MIME_VIDEO = "video/"
        const val MIME_IMAGE = "image/"
    }
}

/**
 * Maps each row of a MediaStore query, with the content uri of its id (column 0). Without the storage
 * permission the gallery is empty.
 */
internal fun <T> Context.queryMedia(
    contentUri: Uri,
    projection: Array<String>,
    selection: String?,
    selectionArgs: Array<String>?,
    tag: String,
    map: (Cursor, Uri) -> T
): List<T> =
    try {
        contentResolver.query(contentUri, projection, selection, selectionArgs, null)?.use { cursor ->
            val result = ArrayList<T>(cursor.count)
            while (cursor.moveToNext()) {
                result += map(cursor, ContentUris.withAppendedId(contentUri, cursor.getLong(0)))
            }
            result
        } ?: emptyList()
    } catch (e: SecurityException) {
        Log.w(tag, "No access to $contentUri", e)
        emptyList()
    }

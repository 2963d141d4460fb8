/*
 * Lists the device's pictures and videos through MediaStore and groups them into albums for the
 * gallery screen. loadImages and loadVideos each query one MediaStore collection through query and
 * pair every resource with its DATE_ADDED value. The public loaders sort those pairs newest first
 * and then drop the timestamp. loadAlbums builds on loadGalleryMediaData, so album order and
 * covers follow the same newest-first order. Short videos are filtered by the query's own
 * selection, so they never reach the album counts either.
 */
package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.queryMedia
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource

/**
 * Reads the device gallery (MediaStore). Videos shorter than [minVideoSourceDuration] ms are left
 * out. The editor's view of the same gallery is [editorMediaContentLoader].
 */
class GalleryMediaContentLoader(
    private val context: Context,
    private val minVideoSourceDuration: Long,
    validationWrapper: MediaDataGalleryValidationWrapper
) : GalleryMediaLoader {

    val editorMediaContentLoader =
        EditorMediaContentLoader(context, minVideoSourceDuration, validationWrapper)

    override fun loadAlbums(parentAlbumTitle: String, mediaTypes: List<MediaType>): List<Album> {
        // Items arrive newest first, so the parent album's cover is the most recently added item
        // of the requested types.
        val media = loadGalleryMediaData(mediaTypes)
        // The all-media album stands even on an empty gallery, with no cover.
        val cover = media.firstOrNull()?.sourceUri ?: Uri.EMPTY
        // The parent album counts every item across all buckets.
        val parent = Album(parentAlbumTitle, cover, media.size, parent = true)
        // groupBy keeps the order in which each bucket name first appears, so albums are ordered
        // by their newest item and each cover is that bucket's newest item. For example, [a in
        // Camera, b in Screens, c in Camera] gives Camera with cover a and count 2, then Screens
        // with cover b and count 1.
        val albums = media.groupBy { it.album }.map { (title, items) ->
            Album(title, items.first().sourceUri, items.size)
        }
        // The parent album always comes first, followed by the per-bucket albums.
        return listOf(parent) + albums
    }

    /**
     * sortedByDescending is stable, so items with equal DATE_ADDED keep the order the query
     * returned them in.
     */
    override fun loadGalleryImages(): List<ImageGalleryResource> =
        loadImages().sortedByDescending { it.second }.map { it.first }

    override fun loadGalleryVideos(): List<VideoGalleryResource> =
        loadVideos().sortedByDescending { it.second }.map { it.first }

    override fun loadGalleryMediaData(mediaTypes: List<MediaType>): List<GalleryResource> {
        // A type left out of mediaTypes costs no query. With an empty list the result is empty,
        // and loadAlbums then returns only the parent album with a Uri.EMPTY cover.
        val images = if (MediaType.Image in mediaTypes) loadImages() else emptyList()
        val videos = if (MediaType.Video in mediaTypes) loadVideos() else emptyList()
        // Merging before sorting interleaves the two kinds by DATE_ADDED. For example, an image
        // added at 300 and a video added at 500 come out as the video, then the image.
        return (images + videos).sortedByDescending { it.second }.map { it.first }
    }

    /** Pictures with the time they were added. */
    private fun loadImages(): List<Pair<ImageGalleryResource, Long>> =
        query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_ADDED
            ),
            selection = null,
            selectionArgs = null
        ) { cursor, uri ->
            ImageGalleryResource(
                sourceUri = uri,
                album = cursor.getString(1).orEmpty(),
                width = cursor.getInt(2),
                height = cursor.getInt(3),
                mimeType = cursor.getString(4).orEmpty(),
                validationResult = null
            ) to cursor.getLong(5)
        }

    /** Videos long enough, with the time they were added. */
    private fun loadVideos(): List<Pair<VideoGalleryResource, Long>> =
        query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED
            ),
            selection = "${MediaStore.Video.Media.DURATION} >= ?",
            selectionArgs = arrayOf(minVideoSourceDuration.toString())
        ) { cursor, uri ->
            VideoGalleryResource(
                duration = cursor.getLong(4),
                speed = Speed.X1.value,
                sourceUri = uri,
                album = cursor.getString(1).orEmpty(),
                width = cursor.getInt(2),
                height = cursor.getInt(3)
            ) to cursor.getLong(5)
        }

    /**
     * Every MediaStore read goes through queryMedia with this class's TAG. The mapper receives the
     * cursor positioned on a row, together with that row's URI.
     */
    private fun <T> query(
        contentUri: Uri,
        projection: Array<String>,
        selection: String?,
        selectionArgs: Array<String>?,
        map: (Cursor, Uri) -> T
    ): List<T> = context.queryMedia(contentUri, projection, selection, selectionArgs, TAG, map)

    private companion object {
        const val TAG = "GalleryMediaContentLoader"
    }
}

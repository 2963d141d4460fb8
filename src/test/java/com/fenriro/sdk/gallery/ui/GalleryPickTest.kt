/*
 * Runs the gallery's GalleryMediaContentLoader and GalleryPagerViewModel against an in-memory
 * media store registered under MediaStore's authority. Items are inserted through the content
 * resolver with an album, size, duration and added time. The view model then builds the parent
 * album and per-album counts, and the loader lists pictures and videos newest first. Loading is
 * asynchronous, so each step waits with idleUntil before reading LiveData. Picks made last on the
 * shared view model are numbered by the order of selection.
 */
package com.fenriro.sdk.gallery.ui

import fakes.idleUntil
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.contentValuesOf
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.domain.GalleryMediaContentLoader
import com.fenriro.sdk.gallery.ui.preview.PreviewHandler
import com.fenriro.sdk.ve.media.ImageGalleryValidator
import com.fenriro.sdk.ve.media.VideoGalleryResourceValidator
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.autocut.FeatureDurationConfigProviderImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * G1: the gallery reads the device's pictures and videos, newest first, shows them in albums behind the parent
 * album that holds them all, leaves out videos too short to edit, and numbers the picks in the
 * order they were made.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GalleryPickTest {

    /**
     * The device's media store (an outside part): one table per media kind, queried with SQL; it
     * gives an item's mime type.
     */
    class DeviceMediaStore : ContentProvider() {
        /**
         * The database lives only as long as the provider, and onCreate sets it up before any
         * query.
         */
        private lateinit var db: SQLiteDatabase

        override fun onCreate(): Boolean {
            // A null path gives an in-memory SQLite database, so every test starts empty.
            db = SQLiteDatabase.create(null)
            // Both tables get the same columns, covering everything the test inserts.
            listOf("images", "video").forEach {
                db.execSQL(
                    "CREATE TABLE $it (_id INTEGER PRIMARY KEY, bucket_display_name TEXT, width INTEGER, " +
                        "height INTEGER, mime_type TEXT, duration INTEGER, date_added INTEGER)"
                )
            }
            return true
        }

        // content://media/external/images/media -> images, .../video/media -> video
        private fun table(uri: Uri) = uri.pathSegments[1]

        /**
         * Projection, selection, arguments and order go straight to SQLite, with no grouping or
         * having.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            db.query(table(uri), projection, selection, args, null, null, order)

        /**
         * The new row id is appended to the given uri, so the result addresses the inserted row.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            ContentUris.withAppendedId(uri, db.insert(table(uri), null, values))

        /**
         * The uri's last segment is used as the row id, and a missing row gives null.
         */
        override fun getType(uri: Uri): String? =
            db.query(table(uri), arrayOf("mime_type"), "_id = ?", arrayOf(uri.lastPathSegment), null, null, null)
                .use { if (it.moveToFirst()) it.getString(0) else null }
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Inserts one row into the table that the uri names, with a fixed 1080x1920 size, and returns
     * its content uri. durationMs defaults to 0 for pictures.
     */
    private fun add(uri: Uri, album: String, addedAt: Long, durationMs: Long = 0): Uri =
        context.contentResolver.insert(
            uri,
            contentValuesOf(
                "bucket_display_name" to album, "width" to 1080, "height" to 1920,
                "mime_type" to "image/jpeg", "duration" to durationMs, "date_added" to addedAt
            )
        )!!

    @Test
    fun albumsShowTheParentFirstAndPicksAreNumberedInOrder() {
        // Registering under MediaStore.AUTHORITY sends the resolver's queries on the media content
        // uris to this store.
        Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // Added times set the order: firstClip 0, beach 1, photo 2, clip 3 and the short video 4.
        val beach = add(images, "Beach", addedAt = 1)
        val photo = add(images, "Camera", addedAt = 2)
        val clip = add(videos, "Camera", addedAt = 3, durationMs = 5_000)
        // This is the only video under the 1000 ms minimum given to the loader below.
        add(videos, "Camera", addedAt = 4, durationMs = 300)
        // firstClip is inserted last but has the oldest added time, so order comes from
        // date_added, not insertion.
        val firstClip = add(videos, "Camera", addedAt = 0, durationMs = 2_000)

        val validation = MediaDataGalleryValidationWrapper(
            context, VideoGalleryResourceValidator(context), ImageGalleryValidator(context)
        )
        // With a 1000 ms minimum, the 5000 ms and 2000 ms clips stay in.
        val loader = GalleryMediaContentLoader(context, minVideoSourceDuration = 1_000, validationWrapper = validation)
        val viewModel = GalleryPagerViewModel(
            loader, PreviewHandler(), validation, FeatureDurationConfigProviderImpl(EditorConfig()), false
        )

        // The title passed here becomes the parent album's title, as the album list below shows.
        viewModel.prepareMediaData("All media")
        // The parent album must exist before albums are prepared.
        idleUntil(5000) { viewModel.selectedAlbum.value != null }
        viewModel.prepareAlbums()
        // Once loaded, the counts are All media 4 (two pictures and two clips), Camera 3 (photo,
        // clip and firstClip) and Beach 1.
        idleUntil(5000) { viewModel.albumsList.value!!.isNotEmpty() }

        // The 300 ms video is shorter than the minimum, so it is in no album.
        assertEquals(
            listOf("All media" to 4, "Camera" to 3, "Beach" to 1),
            viewModel.albumsList.value!!.map { it.title to it.itemsCount }
        )
        val parent = viewModel.selectedAlbum.value!!
        // The first selected album is the parent, which holds every item.
        assertTrue(parent.isParent())
        // Newest first: the parent album's cover is the clip, and so are the pictures' and the
        // videos' pages.
        assertEquals(clip, parent.sourceUri)
        // The picture order is photo (added at 2) before beach (added at 1).
        assertEquals(listOf(photo, beach), loader.loadGalleryImages().map { it.sourceUri })
        // The video order is clip (added at 3) before firstClip (added at 0).
        assertEquals(listOf(clip, firstClip), loader.loadGalleryVideos().map { it.sourceUri })

        // Items are keyed by uri so the test can pick them with the uris that add returned.
        val items = loader.loadGalleryMediaData(MediaType.values().toList()).associateBy { it.sourceUri }
        // updateSelection toggles, so calling it again with the same item unpicks it, as done
        // below.
        viewModel.updateSelection(items.getValue(photo))
        viewModel.updateSelection(items.getValue(clip))
        // Pick numbers start at 1 and follow the order of the calls.
        assertEquals(listOf(photo to 1, clip to 2), viewModel.selectionsData.value!!.map { it.resource.sourceUri to it.selectedIndex })

        // Taking the first pick back renumbers the rest.
        viewModel.updateSelection(items.getValue(photo))
        // clip's number drops from 2 to 1 once photo is unpicked.
        assertEquals(listOf(clip to 1), viewModel.selectionsData.value!!.map { it.resource.sourceUri to it.selectedIndex })
    }
}

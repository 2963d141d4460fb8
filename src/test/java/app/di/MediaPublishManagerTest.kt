/*
 * Runs MediaPublishManager.publish against Robolectric's shadow content resolver. The test checks
 * that exactly one row is inserted into the primary external video collection, carrying the album
 * name, a relative path under Movies and the duration. It also checks that the file's bytes arrive
 * unchanged and that one update then clears IS_PENDING.
 */
package app.di

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.export.data.ExportedVideo
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job X1, last step: the exported video is published to the gallery album "ClipAlbum". */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaPublishManagerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun exportedVideoIsCopiedIntoTheAlbumAndMadeVisible() {
        // The bytes cycle through 0..250, so a copy that is truncated or shifted by other than a
        // multiple of 251 fails the array comparison.
        val bytes = ByteArray(4096) { (it % 251).toByte() }
        val exported = File(Files.createTempDirectory("export").toFile(), "20240131_154502_123.mp4")
            .apply { writeBytes(bytes) }
        // The collection URI that the insert is expected to target.
        val collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val resolver = shadowOf(context.contentResolver)
        // Collects whatever publish writes to the registered URI, for the byte comparison at the
        // end.
        val published = ByteArrayOutputStream()
        // The first insert of a resolver without a provider gets the id 1.
        resolver.registerOutputStream(Uri.parse("$collection/1"), published)

        runBlocking {
            // Dispatchers.Unconfined is passed as the dispatcher, so work started on it runs in
            // the calling thread and finishes inside runBlocking, before the assertions.
            MediaPublishManager(context, "ClipAlbum", MediaFileNameHelper(), Dispatchers.Unconfined)
                .publish(ExportedVideo(Uri.fromFile(exported), 720, 1280, Uri.EMPTY, Uri.EMPTY, 4000L))
        }

        // single() fails if publish inserted no row or more than one.
        val insert = resolver.insertStatements.single()
        assertEquals(collection, insert.uri)
        assertEquals("ClipAlbum", insert.contentValues.getAsString(MediaStore.MediaColumns.ALBUM))
        assertEquals(
            Environment.DIRECTORY_MOVIES + "/ClipAlbum",
            insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
        )
        // 4000 is the duration given as the last argument of ExportedVideo.
        assertEquals(4000, insert.contentValues.getAsInteger(MediaStore.MediaColumns.DURATION))
        assertArrayEquals(bytes, published.toByteArray())
        // MediaStore hides an item from other apps while IS_PENDING is 1, so setting it to 0 in a
        // single later update is what makes the video visible.
        assertEquals(0, resolver.updateStatements.single().contentValues.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
    }
}

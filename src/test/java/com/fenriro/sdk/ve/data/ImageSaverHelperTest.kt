/*
 * Saves one bitmap twice through ImageSaverHelper over a real ObjectToFileManager. Its storage
 * factory returns a single provider whose only distinct folder is moviesDir. The two results must
 * differ, and each must be an existing .png file directly inside that folder.
 */
package com.fenriro.sdk.ve.data

import android.app.Application
import android.graphics.Bitmap
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.StorageProviderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Covers of exported videos are saved as PNG files of their own. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageSaverHelperTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun eachCoverGetsANewPngFileInTheMoviesDir() {
        val movies = folder.newFolder("movies")
        // Every folder except moviesDir points at the root, so a file saved anywhere else fails
        // the parent check below.
        val storage = object : MediaSessionStorageProvider {
            override val rootStorageDir: File = folder.root
            override val moviesDir: File = movies
            override val audioDir: File = folder.root
            override val cameraDir: File = folder.root
            override val slideshowDir: File = folder.root
        }
        val helper = ImageSaverHelper(ObjectToFileManager(object : StorageProviderFactory {
            // The rootDir argument is ignored: every request gets the same storage.
            override fun getStorageProvider(rootDir: File?) = storage
        }))
        // A 4x4 bitmap is enough, because the pixels are never checked.
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)

        val first = helper.saveCoverPicture(bitmap)
        val second = helper.saveCoverPicture(bitmap)

        // The same bitmap saved twice gives two results, so the file name does not come from the
        // content alone.
        assertNotEquals(first, second)
        listOf(first, second).forEach {
            // requireNotNull throws IllegalArgumentException if a save returned null or a result
            // without a path.
            val file = File(requireNotNull(it?.path))
            assertEquals(movies, file.parentFile)
            assertTrue(file.name.endsWith(".png") && file.exists())
        }
    }
}

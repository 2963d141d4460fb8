package com.fenriro.sdk.ve.slideshow

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.license.LicenseInvalidException
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * SL1: a video is made from photos only under a valid licence. The licence stand-in refuses, so
 * the slideshow stops before any frame is drawn and writes no file.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SlideShowTaskTest {

    @Test
    fun slideshowIsRefusedWithoutALicence() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val video = File(Files.createTempDirectory("slideshow").toFile(), "slides.mp4")
        val params = SlideShowTask.Params.create(
            context,
            Size(720, 1280),
            video,
            listOf(SlideShowSource.Picture(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888), 3_000)),
            animationEnabled = true
        )

        assertThrows(LicenseInvalidException::class.java) {
            runBlocking { SlideShowTask.makeVideo(params) }
        }
        assertFalse(video.exists())
    }
}

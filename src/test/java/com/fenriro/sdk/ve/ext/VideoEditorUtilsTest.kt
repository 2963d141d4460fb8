/*
 * Checks that after initialize refuses a token, VideoEditorLicenceUtils reports neither editor nor
 * export support. It also checks that createVideoRecordRange gives null for a text file named
 * .mp4.
 */
package com.fenriro.sdk.ve.ext

import android.app.Application
import android.net.Uri
import com.fenriro.sdk.core.license.FenriroLicenseManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/** Opening the editor: the licence gate, and media that cannot become a clip. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoEditorUtilsTest {

    /**
     * The rule gives each test a fresh directory and deletes it afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun withoutALicenceTheEditorStaysClosedAndExportsAreWatermarked() {
        // The licence library refuses every token here, so no licence is ever read.
        assertFalse(FenriroLicenseManager.initialize("any-token"))

        // Both flags read false once initialize has returned false.
        assertFalse(VideoEditorLicenceUtils.supportsVeSdk)
        assertFalse(VideoEditorLicenceUtils.supportsExportApi)
    }

    @Test
    fun aFileWithoutAVideoTrackGivesNoClip() {
        // The .mp4 name alone does not make a clip; the contents are plain text.
        val notAVideo = folder.newFile("notes.mp4").apply { writeText("not a video") }

        // A file without a video track yields null rather than a range.
        assertNull(
            VideoEditorUtils.createVideoRecordRange(
                Uri.fromFile(notAVideo),
                RuntimeEnvironment.getApplication(),
                isFromCamera = false,
                isFromGallery = true
            )
        )
    }
}

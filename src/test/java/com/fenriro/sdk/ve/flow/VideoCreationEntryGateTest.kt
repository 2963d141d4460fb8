package com.fenriro.sdk.ve.flow

import android.Manifest
import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.cameraui.data.PipConfig
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * S2 (and C1, the camera entry): every entry of the video creation flow (camera, PiP, trimmer,
 * editor, gallery, drafts) is behind the licence check. The licence stand-in refuses, so the
 * activity closes before it opens any screen of the flow.
 */
@RunWith(RobolectricTestRunner::class)
class VideoCreationEntryGateTest {

    @Test
    fun everyEntryClosesWithoutALicence() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES
        )
        val video = Uri.parse("content://media/external/video/media/1")

        listOf(
            VideoCreationActivity.startFromCamera(app),
            VideoCreationActivity.startFromCamera(app, PipConfig(video, true)),
            VideoCreationActivity.startFromTrimmer(app, arrayOf(video)),
            VideoCreationActivity.startFromEditor(app, arrayOf(video)),
            VideoCreationActivity.startFromGallery(app),
            VideoCreationActivity.startFromDrafts(app),
        ).forEach { intent ->
            val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup().get()
            assertTrue(activity.isFinishing)
            assertTrue(activity.supportFragmentManager.fragments.isEmpty())
        }
    }
}

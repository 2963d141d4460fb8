package com.fenriro.sdk.ve.flow

import android.Manifest
import android.app.Application
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.di.KoinModules
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import fakes.behindTheLicence
import fakes.idleUntil
import fakes.leaveTheLicence
import fakes.openPastTheLicenceCheck
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin

/**
 * S2 (and C1, the camera entry): every entry of the video creation flow (camera, PiP, trimmer,
 * editor, gallery, drafts) is behind the licence check. The licence stand-in refuses, so the
 * activity closes before it opens any screen of the flow.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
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

    /**
     * S2 behind the licence check: with a licence read but not valid the activity shows the
     * revoked-licence view; begun past that check, each entry opens its first screen, and the PiP
     * entry closes, as the licence grants no picture-in-picture.
     */
    @Test
    fun behindTheLicenceEachEntryReachesItsFirstScreen() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        val video = Uri.fromFile(File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) })
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(app, video, null),
            MediaFormat.createVideoFormat("video/avc", 320, 240).apply { setLong(MediaFormat.KEY_DURATION, 2_000_000L) },
            ByteArray(16)
        )
        KoinModules().installModules(app)
        behindTheLicence()
        try {
            listOf(
                VideoCreationActivity.startFromCamera(app) to CameraFragment::class,
                VideoCreationActivity.startFromTrimmer(app, arrayOf(video)) to VideoTrimmerFragment::class,
                VideoCreationActivity.startFromEditor(app, arrayOf(video)) to EditorFragment::class,
                VideoCreationActivity.startFromGallery(app) to GalleryPagerFragment::class,
                VideoCreationActivity.startFromDrafts(app) to DraftsFragment::class,
                // The licence grants no picture-in-picture: the activity closes.
                VideoCreationActivity.startFromCamera(app, PipConfig(video, true)) to null,
            ).forEach { (intent, firstScreen) ->
                val activity = openPastTheLicenceCheck(intent).get()

                if (firstScreen == null) {
                    assertTrue(activity.isFinishing)
                } else {
                    // The activity restores its session off the main thread before it shows the screen.
                    idleUntil { activity.supportFragmentManager.fragments.any { firstScreen.isInstance(it) } }
                    assertTrue("$firstScreen", activity.supportFragmentManager.fragments.any { firstScreen.isInstance(it) })
                }
            }
        } finally {
            leaveTheLicence()
            stopKoin()
        }
    }

    /**
     * C1: a clip left from an earlier camera session is offered back when the camera opens:
     * restoring puts it on the camera's timeline, discarding starts with none.
     */
    @Test
    fun cameraOffersTheLastSessionBack() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        KoinModules().installModules(app)
        behindTheLicence()
        try {
            listOf(true, false).forEach { restore ->
                val sessionHelper = GlobalContext.get().get<CameraSessionHelper>()
                val clip = Uri.fromFile(File(sessionHelper.cameraRecordingsStorage, "clip.mp4").apply { writeBytes(ByteArray(16)) })
                ShadowMediaExtractor.addTrack(
                    DataSource.toDataSource(app, clip, null),
                    MediaFormat.createVideoFormat("video/avc", 320, 240).apply { setLong(MediaFormat.KEY_DURATION, 2_000_000L) },
                    ByteArray(16)
                )
                sessionHelper.saveRecording(clip, emptyList(), false, VideoSourceType.CAMERA, true, Uri.EMPTY)

                val controller = openPastTheLicenceCheck(VideoCreationActivity.startFromCamera(app))
                val activity = controller.get()
                // The last session is read on the IO dispatcher.
                idleUntil(5_000) { activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment") != null }
                val dialog = activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment") as EditorAlertDialogFragment
                if (restore) dialog.doOnPositive() else dialog.doOnNegative()
                shadowOf(Looper.getMainLooper()).idle()

                val camera = activity.supportFragmentManager.fragments.filterIsInstance<CameraFragment>().single()
                assertEquals(if (restore) 1 else 0, camera.cameraViewModel.videoRecordingTimeline.list().size)
                // The session manager is shared: a live activity would take the next one's event.
                controller.pause().stop().destroy()
            }
        } finally {
            leaveTheLicence()
            stopKoin()
        }
    }
}

package com.fenriro.sdk.cameraui.ui

import android.Manifest
import android.app.Application
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.di.KoinModules
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.alert.CameraResetDialogFragment
import com.fenriro.sdk.core.HostGLES20
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.activity.CustomAudioActivity
import fakes.behindTheLicence
import fakes.leaveTheLicence
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs

/**
 * Camera jobs C1-C10 on the camera screen, hosted in a plain activity under Robolectric with the
 * app's Koin graph (KoinModules; the manifest's application does not start it, as the licence
 * stand-in refuses) and the host's camera permission granted. The tests begin behind the licence
 * check: the licence there grants no feature, so the licensed features (masks, picture-in-picture)
 * show their gate.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class CameraFragmentTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Room for recordings, so the storage estimate allows a clip.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000)
        ShadowStatFs.registerStats(app.filesDir, 1_000_000, 1_000_000, 1_000_000)
        KoinModules().installModules(app)
        behindTheLicence()
    }

    @After
    fun tearDown() {
        leaveTheLicence()
        stopKoin()
    }

    private fun launch(pipConfig: PipConfig? = null): CameraFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = CameraFragment.newInstance(
            audioTrack = null,
            pictureInPictureConfig = pipConfig,
            startSession = CameraSessionType.NEW_SESSION,
            enableRecordingWithoutMaskState = bundleOf("ENABLE_RECORDING_WITHOUT_MASK" to true)
        )
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Taps closer than the click interval after start-up are dropped, as on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return fragment
    }

    /**
     * The view model works on the IO dispatcher: waits for [done], at most 5 s, then runs what it
     * posted to the main looper.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** C1: the camera opens with its controls bound. */
    @Test
    fun cameraOpensWithItsControls() {
        launch().let { fragment ->
            assertEquals(true, fragment.cameraViewModel.cameraOpening.value)
            assertTrue(fragment.binding.cameraOverlayView.cameraViewState is CameraViewState.Normal)
        }
    }

    /** C2: the record button starts a clip; the switch turns the camera round. */
    @Test
    fun recordButtonStartsAClip() {
        launch().let { fragment ->
            val overlay = fragment.binding.cameraOverlayView.cameraOverlayBinding
            val facing = fragment.cameraViewModel.cameraFacing.value

            overlay.cameraOverlayRecordButtonContainer.performClick()
            overlay.cameraOverlaySwitchBtn.performClick()

            assertTrue(fragment.cameraViewModel.videoRecordingState !is VideoRecordingState.Idle)
            assertEquals(facing?.opposite(), fragment.cameraViewModel.cameraFacing.value)
        }
    }

    /** C3: in photo mode the record button takes a photo. */
    @Test
    fun photoModeCapturesAPhoto() {
        launch().let { fragment ->
            fragment.cameraViewModel.setRecordMode(RecordMode.Photo)
            fragment.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayRecordButtonContainer.performClick()

            assertEquals(
                com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider.PhotoState.Capture,
                fragment.cameraViewModel.photoCapturingState
            )
        }
    }

    /** C4: masks and beauty need the licence's face AR; refused, their buttons stay hidden. */
    @Test
    fun masksAreGatedByTheLicence() {
        launch().let { fragment ->
            val overlay = fragment.binding.cameraOverlayView.cameraOverlayBinding
            assertEquals(View.GONE, overlay.cameraOverlayMasksBtn.visibility)
            assertEquals(View.GONE, overlay.cameraOverlayBeautyBtn.visibility)
        }
    }

    /** C5: the colour filters button opens the filters list. */
    @Test
    fun colourFiltersOpenTheirList() {
        launch().let { fragment ->
            fragment.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayColorEffectsBtn.performClick()
            assertTrue(fragment.binding.cameraOverlayView.cameraViewState is CameraViewState.ToggleColorEffects)
        }
    }

    /** C6: a picture picked in the gallery becomes the selected background. */
    @Test
    fun pickedBackgroundIsSelected() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.provider", File(app.filesDir, "background.jpg"))
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(1)))
        launch().let { fragment ->
            fragment.setResourceForBackground(uri)
            idleUntil { fragment.cameraViewModel.checkableThumbsHolder.getLastChecked() != null }
            assertEquals(uri, fragment.cameraViewModel.checkableThumbsHolder.getLastChecked()?.sourceUri)
        }
    }

    /** C7: picture-in-picture needs the licence; refused, the layouts dialog does not open. */
    @Test
    fun pictureInPictureIsGatedByTheLicence() {
        launch(PipConfig(Uri.parse("file:///sdcard/DCIM/source.mp4"), openPipSettings = true)).let { fragment ->
            assertFalse(fragment.cameraViewModel.pipApplied)
            assertNull(fragment.childFragmentManager.findFragmentByTag("PipSettingsDialog"))
        }
    }

    /** C8: the music button opens the app's track picker. */
    @Test
    fun musicButtonOpensTheAppsTrackPicker() {
        launch().let { fragment ->
            fragment.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayMusicTopBtn.performClick()
            assertEquals(
                CustomAudioActivity::class.java.name,
                shadowOf(fragment.requireActivity()).nextStartedActivity?.component?.className
            )
        }
    }

    /** C10: leaving with recorded clips asks whether to start over or reset. */
    @Test
    fun closingWithClipsShowsTheResetDialog() {
        launch().let { fragment ->
            fragment.cameraViewModel.videoRecordingTimeline.add(
                CameraVideoDetails(
                    durationMs = 2000L,
                    speed = 1f,
                    sourceUri = Uri.parse("file:///camera/clip.mp4"),
                    pipApplied = false,
                    additionalAudioSourceUri = Uri.EMPTY,
                    containsAudio = true
                )
            )
            fragment.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayCloseView.performClick()
            fragment.childFragmentManager.executePendingTransactions()

            assertTrue(
                fragment.childFragmentManager.findFragmentByTag("CameraResetDialogFragment") is CameraResetDialogFragment
            )
        }
    }
}

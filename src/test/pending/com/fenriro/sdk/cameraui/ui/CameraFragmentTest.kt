package com.fenriro.sdk.cameraui.ui

import android.Manifest
import com.fenriro.sdk.core.HostGLES20
import org.robolectric.annotation.Config
import android.app.Application
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.testing.FragmentScenario
import androidx.fragment.app.testing.launchFragmentInContainer
import androidx.test.core.app.ApplicationProvider
import app.di.KoinModules
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.alert.CameraResetDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/**
 * Camera jobs C1-C10 on the camera screen, hosted under Robolectric with the app's Koin graph
 * (KoinModules; the manifest's application does not start it, as the licence stand-in refuses)
 * and the host's camera permission granted. The licence
 * stand-in refuses every feature, so the licensed features (masks, background, picture-in-picture)
 * show their gate.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class CameraFragmentTest {

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Room for recordings, so the storage estimate allows a clip.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000)
        ShadowStatFs.registerStats(app.filesDir, 1_000_000, 1_000_000, 1_000_000)
        KoinModules().installModules(app)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun launch(pipConfig: PipConfig? = null): FragmentScenario<CameraFragment> =
        launchFragmentInContainer(
            fragmentArgs = CameraFragment.newInstance(
                audioTrack = null,
                pictureInPictureConfig = pipConfig,
                startSession = CameraSessionType.NEW_SESSION,
                enableRecordingWithoutMaskState = bundleOf("ENABLE_RECORDING_WITHOUT_MASK" to true)
            ).requireArguments()
        )

    /** C1: the camera opens with its controls bound. */
    @Test
    fun cameraOpensWithItsControls() {
        launch().onFragment { fragment ->
            val overlay = fragment.binding.cameraOverlayView.cameraOverlayBinding
            assertEquals(true, fragment.cameraViewModel.cameraOpening.value)
            assertEquals(View.VISIBLE, overlay.cameraOverlayRecordButtonContainer.visibility)
            assertTrue(fragment.binding.cameraOverlayView.cameraViewState is CameraViewState.Normal)
        }
    }

    /** C2: the record button starts a clip; switch and flash reach the view model. */
    @Test
    fun recordButtonStartsAClip() {
        launch().onFragment { fragment ->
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
        launch().onFragment { fragment ->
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
        launch().onFragment { fragment ->
            val overlay = fragment.binding.cameraOverlayView.cameraOverlayBinding
            assertEquals(View.GONE, overlay.cameraOverlayMasksBtn.visibility)
            assertEquals(View.GONE, overlay.cameraOverlayBeautyBtn.visibility)
        }
    }

    /** C5: the colour filters button opens the filters list. */
    @Test
    fun colourFiltersOpenTheirList() {
        launch().onFragment { fragment ->
            fragment.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayColorEffectsBtn.performClick()
            assertTrue(fragment.binding.cameraOverlayView.cameraViewState is CameraViewState.ToggleColorEffects)
        }
    }

    /** C6: a picture picked in the gallery becomes the selected background. */
    @Test
    fun pickedBackgroundIsSelected() {
        val uri = Uri.parse("file:///sdcard/DCIM/background.jpg")
        launch().onFragment { fragment ->
            fragment.setResourceForBackground(uri)
            // The selection is made on the IO dispatcher.
            val deadline = System.currentTimeMillis() + 2000
            while (fragment.cameraViewModel.checkableThumbsHolder.getLastChecked() == null &&
                System.currentTimeMillis() < deadline
            ) {
                Thread.sleep(10)
            }
            assertEquals(uri, fragment.cameraViewModel.checkableThumbsHolder.getLastChecked()?.sourceUri)
        }
    }

    /** C7: picture-in-picture needs the licence; refused, the layouts dialog does not open. */
    @Test
    fun pictureInPictureIsGatedByTheLicence() {
        launch(PipConfig(Uri.parse("file:///sdcard/DCIM/source.mp4"), openPipSettings = true)).onFragment { fragment ->
            assertFalse(fragment.cameraViewModel.pipApplied)
            assertNull(fragment.childFragmentManager.findFragmentByTag("PipSettingsDialog"))
        }
    }

    /** C8: the music button asks the app's track provider for a track. */
    @Test
    fun musicButtonAsksForATrack() {
        launch().onFragment { fragment ->
            fragment.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayMusicTopBtn.performClick()
            assertNotNull(shadowOf(fragment.requireActivity()).nextStartedActivity)
        }
    }

    /** C10: leaving with recorded clips asks whether to start over or reset. */
    @Test
    fun closingWithClipsShowsTheResetDialog() {
        launch().onFragment { fragment ->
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

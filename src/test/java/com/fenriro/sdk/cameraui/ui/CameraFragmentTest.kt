package com.fenriro.sdk.cameraui.ui

import android.Manifest
import android.app.Application
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.ui.alert.CameraResetDialogFragment
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.activity.CustomAudioActivity
import fakes.AppBehindTheLicence
import fakes.PHONE
import fakes.assertControlsUsable
import fakes.controlShowing
import fakes.openCamera
import fakes.openPastTheLicenceCheck
import fakes.roomOnTheDevice
import fakes.waitFor
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Camera jobs C1-C10 on the camera screen, hosted in a plain activity (C1 in the video creation
 * flow, for its gallery) under Robolectric with the app's Koin graph (KoinModules; the manifest's
 * application does not start it, as the licence stand-in refuses) and the host's camera permission
 * granted. The tests begin behind the licence check: the licence there grants no feature, so the
 * licensed features (masks, picture-in-picture) show their gate; CameraEffectsTest and
 * CameraBackgroundAndPipTest try them behind their own flags. Tests on a phone's screen (PHONE)
 * also check that the screens they open are usable.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class CameraFragmentTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val koin = AppBehindTheLicence()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Room for recordings, so the storage estimate allows a clip.
        roomOnTheDevice()
    }

    /**
     * C1 and G1: the camera opens in the flow with its controls bound; its gallery button opens the
     * gallery, whose Back brings the camera back with its record button.
     */
    @Test
    fun cameraOpensWithItsControls() {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        val activity = openPastTheLicenceCheck(VideoCreationActivity.startFromCamera(app)).get()
        fun camera(): CameraFragment {
            waitFor { activity.supportFragmentManager.fragments.any { it is CameraFragment && it.isResumed } }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            return activity.supportFragmentManager.fragments.filterIsInstance<CameraFragment>().single()
        }
        camera().let { fragment ->
            assertEquals(true, fragment.cameraViewModel.cameraOpening.value)
            assertTrue(fragment.binding.cameraOverlayView.cameraViewState is CameraViewState.Normal)
            fragment.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayGalleryBtn.performClick()
        }
        waitFor { activity.supportFragmentManager.fragments.any { it is GalleryPagerFragment && it.isResumed } }
        val gallery = activity.supportFragmentManager.fragments.filterIsInstance<GalleryPagerFragment>().single()
        controlShowing(gallery.requireView(), "Back").performClick()

        val record = camera().binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayRecordButtonContainer
        assertTrue(record.isShown)
        assertEquals(1, record.childCount)
    }

    /** C2: the record button starts a clip; the switch turns the camera round. */
    @Test
    fun recordButtonStartsAClip() {
        openCamera().let { fragment ->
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
        openCamera().let { fragment ->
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
        openCamera().let { fragment ->
            val overlay = fragment.binding.cameraOverlayView.cameraOverlayBinding
            assertEquals(View.GONE, overlay.cameraOverlayMasksBtn.visibility)
            assertEquals(View.GONE, overlay.cameraOverlayBeautyBtn.visibility)
        }
    }

    /** C5: the colour filters button opens the filters list. */
    @Test
    fun colourFiltersOpenTheirList() {
        openCamera().let { fragment ->
            fragment.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayColorEffectsBtn.performClick()
            assertTrue(fragment.binding.cameraOverlayView.cameraViewState is CameraViewState.ToggleColorEffects)
        }
    }

    /** C7: picture-in-picture needs the licence; refused, the layouts dialog does not open. */
    @Test
    fun pictureInPictureIsGatedByTheLicence() {
        openCamera(PipConfig(Uri.parse("file:///sdcard/DCIM/source.mp4"), openPipSettings = true)).let { fragment ->
            assertFalse(fragment.cameraViewModel.pipApplied)
            assertNull(fragment.childFragmentManager.findFragmentByTag("PipSettingsDialog"))
        }
    }

    /** C8: the music buttons show their words; Add music opens the app's track picker; the music buttons go while an effects list is open. */
    @Test
    fun musicButtonOpensTheAppsTrackPicker() {
        openCamera().let { fragment ->
            val overlay = fragment.binding.cameraOverlayView.cameraOverlayBinding
            controlShowing(fragment.requireView(), "Music")
            controlShowing(fragment.requireView(), "Add music").performClick()
            assertEquals(
                CustomAudioActivity::class.java.name,
                shadowOf(fragment.requireActivity()).nextStartedActivity?.component?.className
            )

            assertTrue(overlay.cameraOverlayMusicBottomBtn.isShown)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            overlay.cameraOverlayColorEffectsBtn.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(overlay.cameraEffectsParentView.isShown)
            assertFalse(overlay.cameraOverlayMusicBottomBtn.isShown || overlay.cameraOverlayMusicTopBtn.isShown)
        }
    }

    /**
     * C10 on a phone: leaving with recorded clips asks whether to start over or reset, in a usable
     * dialog; starting over clears the clips and keeps the camera open.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun closingWithClipsShowsTheResetDialog() {
        openCamera().let { fragment ->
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
            controlShowing(fragment.requireView(), "Close").performClick()
            fragment.childFragmentManager.executePendingTransactions()

            val dialog = fragment.childFragmentManager.findFragmentByTag("CameraResetDialogFragment")
            assertTrue(dialog is CameraResetDialogFragment)
            shadowOf(Looper.getMainLooper()).idle()
            assertControlsUsable(dialog!!.requireView())

            dialog.requireView().findViewById<View>(R.id.alertStartOverButton)!!.performClick()
            waitFor { fragment.cameraViewModel.videoRecordingTimeline.isEmpty() }
            assertFalse(fragment.requireActivity().isFinishing)
        }
    }

    /**
     * C2 on a phone: each control of the camera has its place and shows a word or an image; the
     * timer opens the hands-free sheet, whose record button starts the countdown.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun handsFreeRecordsFromAUsableCamera() {
        openCamera().let { fragment ->
            assertControlsUsable(fragment.requireView())
            fragment.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayTimerBtn.performClick()
            fragment.childFragmentManager.executePendingTransactions()
            val handsFree = fragment.childFragmentManager.findFragmentByTag(HandsFreeDialog.TAG) as HandsFreeDialog
            shadowOf(Looper.getMainLooper()).idle()
            assertControlsUsable(handsFree.requireView())

            handsFree.requireView().findViewById<View>(R.id.handsFreeRecordButton)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(fragment.cameraViewModel.videoRecordingState is VideoRecordingState.Countdown)
        }
    }
}

package com.fenriro.sdk.cameraui.ui

import android.Manifest
import android.app.Application
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.KoinModules
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.alert.CameraResetDialogFragment
import com.fenriro.sdk.cameraui.ui.pip.PipSettingsDialog
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.core.media.gallery.Empty
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.activity.CustomAudioActivity
import fakes.PHONE
import fakes.assertControlsUsable
import fakes.behindTheLicence
import fakes.leaveTheLicence
import fakes.testPatternVideo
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
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource

/**
 * Camera jobs C1-C10 on the camera screen, hosted in a plain activity under Robolectric with the
 * app's Koin graph (KoinModules; the manifest's application does not start it, as the licence
 * stand-in refuses) and the host's camera permission granted. The tests begin behind the licence
 * check: the licence there grants no feature, so the licensed features (masks, picture-in-picture)
 * show their gate, unless a test grants its feature's own flag. Tests on a phone's screen (PHONE)
 * also check that the screens they open are usable.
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

    /**
     * C6 behind its own flag, on a phone: once the gallery may be read the background panel shows
     * usable; a picture picked in the gallery becomes the selected background, and the panel's
     * "none" thumb takes it off again.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun pickedBackgroundIsSelected() {
        behindTheLicence(supportsBgSeparation = true)
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.provider", File(app.filesDir, "background.jpg"))
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(1)))
        launch().let { fragment ->
            val thumbs = fragment.cameraViewModel.checkableThumbsHolder
            fragment.onGalleryPermissionsGranted(true)
            fakes.idleUntil { fragment.cameraViewModel.galleryThumbs.value != null }
            fragment.setResourceForBackground(uri)
            idleUntil { thumbs.getLastChecked()?.sourceUri == uri }
            assertEquals(uri, thumbs.getLastChecked()?.sourceUri)
            val panel = fragment.binding.cameraOverlayView.cameraOverlayBinding.layoutBgEffect
            val none = { panel.bgEffectGalleryListView.findViewHolderForAdapterPosition(0)!!.itemView }
            fakes.idleUntil { !none().findViewById<View>(R.id.checkableThumbView)!!.isActivated }
            assertEquals(View.VISIBLE, panel.root.visibility)
            assertControlsUsable(fragment.requireView())

            none().performClick()
            idleUntil { thumbs.getLastChecked() is Empty }
            assertTrue(thumbs.getLastChecked() is Empty)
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

    /**
     * C10 on a phone: leaving with recorded clips asks whether to start over or reset, in a usable
     * dialog; starting over clears the clips and keeps the camera open.
     */
    @Test
    @Config(qualifiers = PHONE)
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

            val dialog = fragment.childFragmentManager.findFragmentByTag("CameraResetDialogFragment")
            assertTrue(dialog is CameraResetDialogFragment)
            shadowOf(Looper.getMainLooper()).idle()
            assertControlsUsable(dialog!!.requireView())

            dialog.requireView().findViewById<View>(R.id.alertStartOverButton)!!.performClick()
            idleUntil { fragment.cameraViewModel.videoRecordingTimeline.isEmpty() }
            assertTrue(fragment.cameraViewModel.videoRecordingTimeline.isEmpty())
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
        launch().let { fragment ->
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

    /**
     * C7 behind its own flag, on a phone: with a playable video the PiP settings sheet opens over
     * the camera usable, and a layout pressed in it becomes the checked one.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun pipSettingsAreUsable() {
        behindTheLicence(supportsPip = true)
        val video = Uri.fromFile(testPatternVideo(File(app.filesDir, "source.mp4")))
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(app, video, null),
            MediaFormat.createVideoFormat("video/avc", 64, 64).apply { setLong(MediaFormat.KEY_DURATION, 2_000_000L) },
            ByteArray(0)
        )
        // The host's decoder list, which the PiP video is checked against (dropping what an earlier
        // test left in ExoPlayer's cache of it).
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("host.avc.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                    .build()
            ).build()
        )
        MediaCodecUtil.clearDecoderInfoCache()
        launch(PipConfig(video, openPipSettings = true)).let { fragment ->
            val sheet = fragment.childFragmentManager.findFragmentByTag(PipSettingsDialog.TAG) as PipSettingsDialog
            shadowOf(Looper.getMainLooper()).idle()
            assertControlsUsable(sheet.requireView())

            val layouts = sheet.requireView().findViewById<RecyclerView>(R.id.pipSettingLayoutRecyclerView)!!
            layouts.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            assertEquals(1, fragment.cameraViewModel.pipLayoutSettingsData.value!!.indexOfFirst { it.checked })
        }
    }
}

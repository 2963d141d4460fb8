package com.fenriro.sdk.veui.ui.editor

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.containsPipVideo
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.ui.cover.ExtendedCoverImageFragment
import fakes.AppBehindTheLicence
import fakes.PHONE
import fakes.assertControlsUsable
import fakes.controlShowing
import fakes.idleUntil
import fakes.registerVideo
import fakes.testPatternVideo
import fakes.waitFor
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/**
 * The editor screen as VideoCreationActivity opens it for startFromEditor's videos (a clip made by
 * Debian's ffmpeg), behind the licence check (a licence granting no feature), with the app's Koin
 * graph.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class EditorFragmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val koin = AppBehindTheLicence()


    /**
     * A 2 s clip by Debian's ffmpeg, which the preview (ExoPlayer) plays; the host's MediaExtractor
     * and MediaMetadataRetriever know a file only by what is registered for it.
     */
    private fun makeVideo(): Uri {
        val uri = Uri.fromFile(testPatternVideo(File(folder.root, "clip.mp4"))).also { registerVideo(it) }
        // A frame at each millisecond, wherever the timeline asks for one.
        val frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        (0L..2_000L).forEach { ShadowMediaMetadataRetriever.addFrame(app, uri, it * 1_000, frame) }
        return uri
    }

    /** As VideoCreationActivity.openEditorWithPredefinedVideos and showEditor do. */
    private fun openEditor(): EditorFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val creation = activity.getViewModel<VideoCreationViewModel>()
        val ranges = creation.preparePredefinedRecords(arrayOf(makeVideo()), EntryPoint.EDITOR)
        creation.saveEditorSession(ranges)
        val videoRanges = VideoRangeList(ranges)
        val fragment = EditorFragment.newInstance(
            EditorArgs(videoRanges, videoRanges.containsPipVideo(), enableRecordingWithoutMask = true, exportFromSavedState = true)
        )
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, EditorFragment.TAG).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /** E1: the preview plays the clip, the timeline gets its thumbnails and the volume panel shows. */
    @Test
    fun editorOpensWithPreviewTimelineAndVolume() {
        val fragment = openEditor()
        val viewModel = fragment.viewModel
        val overlay = fragment.binding.editorOverlayView.binding

        // No wait dialog covers the screen.
        assertEquals(View.GONE, overlay.editorWaitDialog.visibility)
        assertEquals(2000, viewModel.editorTotalDurationData.value)
        waitFor { (viewModel.editorPositionUpdateData.value ?: 0) > 0 }
        waitFor { viewModel.thumbnailsBitmapData.replayCache.isNotEmpty() }
        val thumbsMeta = viewModel.thumbsMetaData.value!!.videoRangesThumbsMeta.single()
        assertEquals(thumbsMeta.thumbsCount, viewModel.thumbnailsBitmapData.replayCache.single().size)

        // The overlay takes one click per interval, counted from the device's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        overlay.editorMusicVolumeBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(100, overlay.recordedVideoVolumeSeekBar.progress)
        assertEquals("100%", overlay.recordedVideoVolumeValue.text.toString())
    }

    /**
     * E3: masks need the licence's face AR; refused, the effect player draws none and the editor
     * offers none. Behind the gate, a mask slow to activate holds the wait dialog until it is active.
     */
    @Test
    fun masksAreGatedByTheLicence() {
        val fragment = openEditor()
        val overlay = fragment.binding.editorOverlayView.binding

        assertFalse(fragment.viewModel.supportsMaskEffects)
        assertEquals(View.GONE, overlay.editorActionsView.binding.editorMaskEffectsBtn.visibility)

        // The player's start publishes PlayerReady, which would end the wait: it comes first.
        waitFor { (fragment.viewModel.editorPositionUpdateData.value ?: 0) > 0 }
        fragment.viewModel._waitingState.value = EditorViewModel.WaitingState.WaitingForEffectInitialActivation(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, overlay.editorWaitDialog.visibility)
        fragment.viewModel._waitingState.value = EditorViewModel.WaitingState.EffectActivated
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, overlay.editorWaitDialog.visibility)
    }

    /**
     * E2 on a phone: the editor shows its back button, its actions in a column and Next, each in its
     * own place; the filter button brings up the filter panel at the bottom.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun editorShowsItsActionsAndTheFilterPanel() {
        val fragment = openEditor()
        val overlay = fragment.binding.editorOverlayView.binding
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertControlsUsable(fragment.requireView())
        controlShowing(fragment.requireView(), "Back")

        overlay.editorActionsView.binding.editorLutsEffectsBtn.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, overlay.editorColorEffectsParentView.visibility)
        assertEquals(View.INVISIBLE, overlay.editorActionsView.visibility)
        assertControlsUsable(fragment.requireView())
    }

    /**
     * E14 to X1: Next, keeping no draft, opens the cover screen, as the app's CoverProvider answers
     * EXTENDED. Its Done asks the preview's player for the frame at the picked position; the host
     * decodes no frames, so the screen stays waiting for it.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun nextOpensTheCoverScreenWhoseDoneWaitsForTheFrame() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES)
        val intent = VideoCreationActivity.startFromEditor(app, arrayOf(makeVideo()))
        val controller = Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup()
        val activity = controller.get()
        // Begun past the licence check, as VideoCreationEntryGateTest does.
        VideoCreationActivity::class.java.getDeclaredMethod("startEditorFlow", Bundle::class.java)
            .apply { isAccessible = true }.invoke(activity, null)
        controller.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val editor = activity.supportFragmentManager.fragments.filterIsInstance<EditorFragment>().single()

        editor.binding.editorOverlayView.binding.editorActionsView.binding.editorNextButton.performClick()
        idleUntil { editor.childFragmentManager.fragments.isNotEmpty() }
        (editor.childFragmentManager.fragments.single() as DialogFragment).requireView()
            .findViewById<View>(com.fenriro.sdk.core.ui.R.id.alertNegativeButton)!!.performClick()
        idleUntil { activity.supportFragmentManager.fragments.any { it is ExtendedCoverImageFragment } }
        val cover = activity.supportFragmentManager.fragments.filterIsInstance<ExtendedCoverImageFragment>().single().requireView()
        assertControlsUsable(cover)

        // The host makes no surface by itself.
        val holder = shadowOf(cover.findViewById<SurfaceView>(R.id.extendedCoverImageSurfaceView)!!).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        cover.findViewById<View>(R.id.extendedCoverImageDoneButton)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, cover.findViewById<View>(R.id.extendedCoverImageWaitDialog)!!.visibility)
    }
}

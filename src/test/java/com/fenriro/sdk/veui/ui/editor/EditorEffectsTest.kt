package com.fenriro.sdk.veui.ui.editor

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.di.KoinModules
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.widget.CheckableArEffectView
import com.fenriro.sdk.stubs.arcloud.ArCloudStandIn
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.containsPipVideo
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.ui.widget.ActionableEffectView
import fakes.AppBehindTheLicence
import fakes.PHONE
import fakes.behindFaceAr
import fakes.registerVideo
import fakes.roomOnTheDevice
import fakes.testPatternVideo
import fakes.waitFor
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/**
 * The editor's effects on a phone that can run face AR, behind the licence's face AR, with the
 * app's Koin graph, on a clip opened as VideoCreationActivity opens startFromEditor's videos: the
 * colour filters and the mask bundled in the app's assets, and a mask of the AR cloud (its
 * stand-in, at the licence's arCloudUrl) made from the bundled mask's files.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class], qualifiers = PHONE)
class EditorEffectsTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private val cloud = ArCloudStandIn.start(mapOf("Note" to File("src/main/assets/bnb-resources/effects/Quote")))

    @get:Rule
    val koin = AppBehindTheLicence { behindFaceAr(cloud.url) }

    @Before
    fun setUp() = roomOnTheDevice()

    @After
    fun tearDown() = cloud.close()

    /** As VideoCreationActivity.openEditorWithPredefinedVideos and showEditor do, for a 2 s clip by Debian's ffmpeg. */
    private fun openEditor(): EditorFragment {
        val uri = Uri.fromFile(testPatternVideo(File(folder.root, "clip.mp4"))).also { registerVideo(it) }
        listOf(0L, 1_000_000L).forEach { ShadowMediaMetadataRetriever.addFrame(app, uri, it, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val creation = activity.getViewModel<VideoCreationViewModel>()
        val ranges = creation.preparePredefinedRecords(arrayOf(uri), EntryPoint.EDITOR)
        creation.saveEditorSession(ranges)
        val videoRanges = VideoRangeList(ranges)
        val fragment = EditorFragment.newInstance(
            EditorArgs(videoRanges, videoRanges.containsPipVideo(), enableRecordingWithoutMask = true, exportFromSavedState = true)
        )
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, EditorFragment.TAG).commitNow()
        // The overlay takes one press per interval, counted from the device's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return fragment
    }


    private fun EditorFragment.masks(): List<ActionableEffectView> {
        val list = binding.editorOverlayView.binding.editorVisualAndTimeEffectsRv
        return (0 until list.childCount).mapNotNull { list.getChildAt(it) as? ActionableEffectView }
    }

    private fun EditorFragment.mask(name: String): ActionableEffectView? = masks().singleOrNull { it.effect?.title == name }

    private fun EditorFragment.openMasks() {
        binding.editorOverlayView.binding.editorActionsView.binding.editorMaskEffectsBtn.performClick()
        waitFor { mask("Quote") != null && mask("Note") != null }
    }

    /** Presses [view] down and lets it go after [heldMs], as a finger does. */
    private fun hold(view: View, heldMs: Long) {
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMs))
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * E2: the colour filters list holds the bundled filters, each showing its own preview; one
     * pressed goes on the video as its colour effect.
     */
    @Test
    fun aBundledColourFilterGoesOnTheVideo() {
        val fragment = openEditor()
        val overlay = fragment.binding.editorOverlayView.binding
        overlay.editorActionsView.binding.editorLutsEffectsBtn.performClick()
        val list = overlay.editorColorEffectsRv
        val filters = { (0 until list.childCount).mapNotNull { (list.getChildAt(it) as? CheckableArEffectView)?.effect } }
        waitFor { filters().any { it.arEffect.name == "Sky" } }
        assertEquals(setOf("", "Rose", "Sky", "Sun"), filters().map { it.arEffect.name }.toSet())
        val item = { name: String ->
            (0 until list.childCount).map { list.getChildAt(it) as CheckableArEffectView }.single { it.effect.arEffect.name == name }
        }
        // Each filter's preview is a picture of its own colour.
        val previews = {
            listOf("Rose", "Sky", "Sun").map { name ->
                val preview = item(name).findViewById<ImageView>(R.id.effectImageView)!!.drawable
                (preview as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) }
            }
        }
        waitFor { previews() == listOf(Color.rgb(233, 30, 99), Color.rgb(33, 150, 243), Color.rgb(255, 193, 7)) }

        item("Sky").performClick()
        waitFor { fragment.viewModel.effectsRepository.containsColorEffect() && filters().single { it.arEffect.name == "Sky" }.checked }
        assertTrue(fragment.viewModel.effectsRepository.containsColorEffect())
        assertTrue(filters().single { it.arEffect.name == "Sky" }.checked)
    }

    /**
     * E3: the masks list holds the bundled mask and the AR cloud's; the cloud's, held, is downloaded
     * and not applied, then held again on the video: it goes on as a mask effect, its downloaded
     * files for the effect player (which the host's player, drawing no frames, does not reach).
     */
    @Test
    fun aMaskFromTheCloudIsDownloadedAndGoesOnTheVideo() {
        val fragment = openEditor()
        fragment.openMasks()
        assertEquals(View.GONE, fragment.mask("Quote")!!.binding.effectDownloadBtn.visibility)
        assertEquals(View.VISIBLE, fragment.mask("Note")!!.binding.effectDownloadBtn.visibility)

        hold(fragment.mask("Note")!!, 500)
        waitFor { fragment.mask("Note")?.effect?.isLocal == true }
        assertEquals(View.GONE, fragment.mask("Note")!!.binding.effectDownloadBtn.visibility)
        assertTrue(fragment.viewModel.effectsRepository.effects.visualStack.isEmpty())

        hold(fragment.mask("Note")!!, 500)
        val mask = fragment.viewModel.effectsRepository.effects.visualStack.single().drawable as VisualMaskEffectDrawable
        assertEquals(Uri.parse(File(app.filesDir, "effects/Note").path), mask.effectUri)
    }

    /**
     * O1: the AR cloud's mask, downloaded, is kept: with the app started again and the cloud gone,
     * the masks list still holds it, ready, showing the preview that came with it.
     */
    @Test
    fun aDownloadedMaskIsKeptWithItsPreview() {
        openEditor().let { fragment ->
            fragment.openMasks()
            fragment.mask("Note")!!.binding.effectDownloadBtn.performClick()
            waitFor { fragment.mask("Note")?.effect?.isLocal == true }
            fragment.requireActivity().finish()
        }
        stopKoin()
        cloud.close()
        KoinModules().installModules(app)

        val fragment = openEditor()
        fragment.openMasks()
        val note = fragment.mask("Note")!!
        assertTrue(note.effect!!.isLocal)
        assertEquals(Uri.fromFile(File(app.filesDir, "effects/Note/preview.png")), note.effect!!.previewUri)
        waitFor { note.binding.effectImageView.drawable is BitmapDrawable }
        val preview = (note.binding.effectImageView.drawable as BitmapDrawable).bitmap
        // The bundled mask's preview, of one solid colour.
        assertEquals(Color.rgb(103, 58, 183), preview.getPixel(preview.width / 2, preview.height / 2))
    }
}

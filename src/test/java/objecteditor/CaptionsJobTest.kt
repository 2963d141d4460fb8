package objecteditor

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.MediaFormat
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import fakes.AppBehindTheLicence
import fakes.behindTheLicence
import fakes.clipWithSound
import fakes.controlShowing
import fakes.goOnline
import fakes.helloAgainStandIn
import fakes.hostFFmpeg
import fakes.item
import fakes.openPastTheLicenceCheck
import fakes.waitFor
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * E9 behind the licence's captions flag, in the video creation flow with the app's Koin graph: the
 * editor's Captions button sends the clip's speech to the speech-to-text service (the captions
 * stand-in, named by the launch bundle), the captions come back on the object editor's timeline,
 * one is edited in the captions list, and a new style goes on all of them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class CaptionsJobTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Set only inside the Koin rule's block; reading it before that block has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ffmpeg: FFmpeg

    /** The host lists no system fonts, a device does: captions take their typeface from them. */
    @Suppress("UNCHECKED_CAST")
    private val systemFonts = Typeface::class.java.getDeclaredField("sSystemFontMap")
        .apply { isAccessible = true }.get(null) as MutableMap<String, Typeface>

    @get:Rule
    val koin = AppBehindTheLicence {
        // The app's FFmpeg runs Debian's, linked where the app keeps its own before Koin makes it.
        ffmpeg = hostFFmpeg(app, Files.createTempDirectory("lib").toFile())
        // Removed again in stop, so the shared static font map is left as the host had it for
        // later tests.
        systemFonts["sans-serif"] = Typeface.SANS_SERIF
        behindTheLicence(supportsClosedCaptions = true)
    }
    /**
     * Made once per test instance and closed in stop; the assertions below expect its transcript
     * to be "hello world again".
     */
    private val standIn = helloAgainStandIn()

    @After
    fun stop() {
        standIn.close()
        systemFonts.remove("sans-serif")
    }


    /**
     * Finds a view by its resource id name under the fragment's view; the !! fails the test when
     * no such view exists there.
     */
    private fun Fragment.view(name: String): View =
        requireView().findViewById(app.resources.getIdentifier(name, "id", app.packageName))!!

    /**
     * Looks through every descendant for a TextView with exactly this text; visibility is not
     * checked, so hidden views count too.
     */
    private fun View.shows(text: String): Boolean =
        this is TextView && this.text.toString() == text || this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(text) }

    @Test
    fun captionsAreMadeShownOnTheTimelineEditedAndRestyled() {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        // The clip file is made by ffmpeg, but the host's extractor and metadata retriever know it
        // only by what is registered below.
        val clip = clipWithSound(ffmpeg, folder.root).sourceUri
        val source = DataSource.toDataSource(app, clip, null)
        // 2_000_000 is in microseconds, so the video track lasts 2 s; the audio track is mono at
        // 44.1 kHz.
        ShadowMediaExtractor.addTrack(
            source, MediaFormat.createVideoFormat("video/avc", 64, 64).apply { setLong(MediaFormat.KEY_DURATION, 2_000_000) }, ByteArray(0)
        )
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44_100, 1), ByteArray(0))
        // Frames at 0 s and 1 s give the timeline its thumbnails.
        listOf(0L, 1_000_000L).forEach { ShadowMediaMetadataRetriever.addFrame(app, clip, it, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)) }
        val service = Bundle().apply {
            putString(CaptionsApiService.ARG_CAPTIONS_UPLOAD_URL, standIn.uploadUrl)
            putString(CaptionsApiService.ARG_CAPTIONS_TRANSCRIBE_URL, standIn.transcribeUrl)
            putString(CaptionsApiService.ARG_API_KEY, "key")
        }
        val activity = openPastTheLicenceCheck(VideoCreationActivity.startFromEditor(app, arrayOf(clip), extras = service)).get()
        val editor = activity.supportFragmentManager.fragments.filterIsInstance<EditorFragment>().single()
        // One second of main-looper time lets the editor settle before the Captions button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Closing restores the probe URL property and stops the probe server, even when an
        // assertion fails.
        goOnline(app).use {
            editor.binding.editorOverlayView.binding.editorActionsView.binding.editorCaptionsBtn.performClick()
            waitFor { activity.supportFragmentManager.findFragmentByTag("CaptionsBottomSheet")?.view != null }
            val sheet = activity.supportFragmentManager.findFragmentByTag("CaptionsBottomSheet")!!
            val objectEditor = activity.getViewModel<ObjectEffectEditorViewModel>()
            // single() fails the test if there is no caption effect or more than one.
            fun caption() = objectEditor.getEffects().single { it.isCaptionEffect } as ObjectEffect.TextEffect
            waitFor { objectEditor.getEffects().any { it.isCaptionEffect } && sheet.view("captionsEdit").isShown }
            assertEquals("hello world again", caption().appearanceParams.text)
            val timeline = activity.supportFragmentManager.findFragmentByTag("ObjEffEditorFragment")!!.view("timelineView")
            assertTrue(timeline.shows("hello world again"))
            shadowOf(Looper.getMainLooper()).idle()
            // controlShowing throws unless exactly one shown control carries the label, so this
            // checks that Back and Play exist.
            listOf("Back", "Play").forEach { controlShowing(sheet.requireView(), it) }

            // One caption edited in the captions list.
            sheet.view("captionsEdit").performClick()
            waitFor { activity.supportFragmentManager.findFragmentByTag("CaptionsEditingBottomSheet")?.view != null }
            val editing = activity.supportFragmentManager.findFragmentByTag("CaptionsEditingBottomSheet")!!
            val captions = editing.view("captionsRecyclerView") as RecyclerView
            controlShowing(editing.requireView(), "Cancel")
            captions.item(0).performClick()
            // runCatching turns controlShowing's failure into a retry until the clicked row shows
            // its Play control.
            waitFor { runCatching { controlShowing(captions.item(0), "Play") }.isSuccess }
            captions.item(0).findViewById<EditText>(app.resources.getIdentifier("captionsSegment", "id", app.packageName))!!
                .setText("hello there again")
            editing.view("captionsApplyBtn").performClick()
            // Both the effect and the timeline must update before the test moves on.
            waitFor { caption().appearanceParams.text == "hello there again" && timeline.shows("hello there again") }

            // A new alignment for all of them, from the sheet's style panel.
            val before = caption().appearanceParams
            // One second of looper time lets the sheet go back to the captions list before its
            // style button is pressed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            sheet.view("captionsStyleButton").performClick()
            sheet.view("editorTextAlignBtn").performClick()
            sheet.view("doneButton").performClick()
            waitFor { caption().appearanceParams != before }
            assertNotEquals(before.alignmentType, caption().appearanceParams.alignmentType)
        }
    }
}

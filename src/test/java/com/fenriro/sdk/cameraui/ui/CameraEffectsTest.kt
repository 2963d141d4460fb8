package com.fenriro.sdk.cameraui.ui

import android.Manifest
import android.app.Application
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.lut.LutUtils
import com.fenriro.sdk.core.ui.R as CoreR
import com.fenriro.sdk.stubs.arcloud.ArCloudStandIn
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.text.TextOnMaskFragment
import fakes.AppBehindTheLicence
import fakes.PHONE
import fakes.behindFaceAr
import fakes.openCamera
import fakes.openPastTheLicenceCheck
import fakes.roomOnTheDevice
import fakes.waitFor
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The camera's effects on a phone that can run face AR, behind the licence's face AR, with the
 * app's Koin graph: the colour filters and the mask bundled in the app's assets, and a mask of the
 * AR cloud (its stand-in, at the licence's arCloudUrl) made from the bundled mask's files.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class], qualifiers = PHONE)
class CameraEffectsTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private val cloud = ArCloudStandIn.start(mapOf("Note" to File("src/main/assets/bnb-resources/effects/Quote")))

    @get:Rule
    val koin = AppBehindTheLicence { behindFaceAr(cloud.url) }

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        roomOnTheDevice()
    }

    @After
    fun tearDown() = cloud.close()

    /** Taps closer than the click interval are dropped, as on a device. */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun CameraFragment.shownEffects(): List<CheckableArEffect> {
        val list = binding.cameraOverlayView.cameraOverlayBinding.cameraEffectsRv
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).tag as? CheckableArEffect }
    }

    private fun CameraFragment.shown(name: String): CheckableArEffect? = shownEffects().singleOrNull { it.arEffect.name == name }

    /** The effects list's item named [name]. */
    private fun CameraFragment.item(name: String): View {
        val list = binding.cameraOverlayView.cameraOverlayBinding.cameraEffectsRv
        return (0 until list.childCount).map { list.getChildAt(it) }
            .single { (it.tag as? CheckableArEffect)?.arEffect?.name == name }
    }

    /** Presses the effects list's item named [name]. */
    private fun CameraFragment.press(name: String) {
        item(name).performClick()
        pause()
    }

    /**
     * C4: the masks list holds the bundled mask and the AR cloud's; the cloud's is downloaded at
     * its first press and applied at the next, the effect player reporting it activated; beauty
     * switches on.
     */
    @Test
    fun masksFromTheAssetsAndTheCloudApplyAndBeautySwitchesOn() {
        val fragment = openCamera()
        val overlay = fragment.binding.cameraOverlayView.cameraOverlayBinding

        overlay.cameraOverlayMasksBtn.performClick()
        waitFor { fragment.shown("Quote") != null && fragment.shown("Note") != null }
        assertTrue(fragment.shown("Quote")!!.isLocal)
        assertTrue(!fragment.shown("Note")!!.isLocal)
        // The bundled mask shows its preview, of one solid colour.
        val preview = { fragment.item("Quote").findViewById<ImageView>(CoreR.id.effectImageView)!!.drawable }
        val purple = Color.rgb(103, 58, 183)
        waitFor { (preview() as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) } == purple }

        fragment.press("Note")
        waitFor { fragment.shown("Note")?.let { it.isLocal && !it.isDownloading } == true }
        fragment.press("Note")
        val note = File(app.filesDir, "effects/Note")
        waitFor { fragment.cameraViewModel.getArEffectActionProvider().value?.effectInfo?.effectPath == note.path }
        assertEquals(note.path, fragment.cameraViewModel.getArEffectActionProvider().value?.effectInfo?.effectPath)
        assertTrue(File(note, "config.json").isFile)
        assertTrue(overlay.cameraOverlayMasksBtn.isActivated)

        overlay.cameraOverlayBeautyBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment.cameraViewModel.isBeautyApplied())
        assertTrue(overlay.cameraOverlayBeautyBtn.isActivated)
    }

    /**
     * C5: the colour filters list holds the bundled filters, each showing its own preview; one
     * pressed is applied, a LUT that the LUT loaders read, and its intensity bar shows the full
     * strength that it is drawn at, then moves.
     */
    @Test
    fun aBundledColourFilterAppliesWithItsIntensity() {
        val fragment = openCamera()
        val overlay = fragment.binding.cameraOverlayView.cameraOverlayBinding

        overlay.cameraOverlayColorEffectsBtn.performClick()
        waitFor { fragment.shown("Sun") != null }
        assertEquals(setOf("", "Rose", "Sky", "Sun"), fragment.shownEffects().map { it.arEffect.name }.toSet())
        // Each filter's preview is a picture of its own colour.
        val previews = {
            listOf("Rose", "Sky", "Sun").map { name ->
                val preview = fragment.item(name).findViewById<ImageView>(CoreR.id.effectImageView)!!.drawable
                (preview as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) }
            }
        }
        waitFor { previews() == listOf(Color.rgb(233, 30, 99), Color.rgb(33, 150, 243), Color.rgb(255, 193, 7)) }

        fragment.press("Rose")
        waitFor { fragment.shown("Rose")?.checked == true }
        assertTrue(overlay.cameraOverlayColorEffectsBtn.isActivated)
        val lut = BitmapFactory.decodeFile(fragment.shown("Rose")!!.arEffect.uri)
        assertEquals(16, LutUtils.getLutSide(lut.width, lut.height))

        assertEquals(View.VISIBLE, overlay.lutIntensityContainer.visibility)
        assertEquals(overlay.lutIntensitySeekBar.max, overlay.lutIntensitySeekBar.progress)
        assertEquals("100", overlay.lutIntensityValue.text.toString())
        overlay.lutIntensitySeekBar.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        assertTrue(overlay.lutIntensitySeekBar.progress in 90 until 100)
        assertEquals(overlay.lutIntensitySeekBar.progress.toString(), overlay.lutIntensityValue.text.toString())
    }

    /**
     * C9: in the video creation flow, the bundled mask has a text area: applied, it opens the
     * text-on-mask screen, whose Done puts the typed text on the mask (the effect player stand-in
     * notes the call) and returns to the camera.
     */
    @Test
    fun textTypedGoesOnTheBundledMask() {
        val activity = openPastTheLicenceCheck(VideoCreationActivity.startFromCamera(app)).get()
        waitFor { activity.supportFragmentManager.fragments.any { it is CameraFragment } }
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<CameraFragment>().single()
        pause()
        fragment.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayMasksBtn.performClick()
        waitFor { fragment.shown("Quote") != null }

        fragment.press("Quote")
        waitFor { activity.supportFragmentManager.findFragmentByTag(TextOnMaskFragment.TAG)?.view != null }
        val textScreen = activity.supportFragmentManager.findFragmentByTag(TextOnMaskFragment.TAG)!!
        pause()
        textScreen.requireView().findViewById<EditText>(R.id.editorTextInputText)!!.setText("Hello")
        textScreen.requireView().findViewById<View>(R.id.editorTextDoneBtn)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ShadowLog.getLogsForTag("EffectPlayer").any {
            it.msg.startsWith("callJsMethod setTextOnMask") && "\"text\":\"Hello\"" in it.msg && "\"area\":\"quote\"" in it.msg
        })
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag(TextOnMaskFragment.TAG))
        assertTrue(fragment.requireView().isShown)
    }
}

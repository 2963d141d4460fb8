package com.fenriro.sdk.cameraui.ui

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.manager.ArEffectsResourceManager
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.ui.pip.PipSettingsDialog
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.core.HostOs
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import fakes.AppBehindTheLicence
import fakes.PHONE
import fakes.addHostVideoDecoder
import fakes.assertControlsUsable
import fakes.behindTheLicence
import fakes.item
import fakes.openPastTheLicenceCheck
import fakes.registerVideo
import fakes.roomOnTheDevice
import fakes.testPatternVideo
import fakes.waitFor
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

/**
 * The camera's licensed jobs behind their own flags, in the video creation flow with the app's Koin
 * graph: C6, a background picked from the gallery (a picture, then a video) for the background
 * mask, and C7, picture-in-picture over a source video with its layouts and actions. The host
 * device, a phone whose screens a person can use, has a camera, a GPU able to run masks and an
 * H.264 decoder; its gallery holds a picture and a clip.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class, HostOs::class], qualifiers = PHONE)
class CameraBackgroundAndPipTest {

    /** The device's gallery (an outside part): one picture and one clip, with their files. */
    class DeviceGallery : ContentProvider() {
        override fun onCreate() = true

        private fun file(uri: Uri) = if (uri.pathSegments[1] == "images") picture else clip

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val id = if (file(uri) == picture) 1L else 2L
            return MatrixCursor(projection).apply {
                addRow(projection!!.map {
                    when (it) {
                        MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_ADDED -> id
                        MediaStore.MediaColumns.DURATION -> 2_000L
                        else -> file(uri).name
                    }
                })
            }
        }

        override fun getType(uri: Uri) = if (file(uri) == picture) "image/jpeg" else "video/mp4"

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)

        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        lateinit var picture: File
        lateinit var clip: File
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val koin = AppBehindTheLicence {
        // A phone whose GPU runs masks.
        ShadowBuild.setHardware("samsungexynos9810")
        behindTheLicence(supportsFaceAR = true, supportsBgSeparation = true, supportsPip = true)
    }

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        // Room for recordings, so the storage estimate allows a clip.
        roomOnTheDevice()
        addHostVideoDecoder()
        picture = File(app.filesDir, "beach.jpg").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        clip = testPatternVideo(File(app.filesDir, "waves.mp4"))
    }

    /** The camera the flow opens, once it is open. */
    private fun VideoCreationActivity.camera(): CameraFragment {
        waitFor { supportFragmentManager.fragments.any { it is CameraFragment } }
        return supportFragmentManager.fragments.filterIsInstance<CameraFragment>().single()
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * C6: the background mask offers the gallery's picture and clip, above the open masks list; the
     * picture picked becomes the mask's background texture, then the clip its background video; the
     * "none" thumb takes it off. Taking the mask off hides them.
     */
    @Test
    fun galleryPictureThenVideoBecomeTheBackground() {
        Robolectric.setupContentProvider(DeviceGallery::class.java, MediaStore.AUTHORITY)
        registerVideo(Uri.parse("content://media/external/video/media/2"))
        val mask = File(GlobalContext.get().get<ArEffectsResourceManager>().storageEffectsDir, "Background").apply { mkdirs() }
        val camera = openPastTheLicenceCheck(VideoCreationActivity.startFromCamera(app)).get().camera()
        val panel = camera.binding.cameraOverlayView.cameraOverlayBinding.layoutBgEffect
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The background mask, in the effects folder as a download leaves it, applied as a tap on
        // it in the open masks list applies it (C4 tries the list).
        val masks = camera.binding.cameraOverlayView.cameraOverlayBinding
        masks.cameraOverlayMasksBtn.performClick()
        waitFor { masks.cameraEffectsRv.childCount > 0 }
        camera.cameraViewModel.applyMaskEffect(ArEffect(name = "Background", uri = mask.path))
        waitFor { panel.bgEffectGalleryListView.adapter?.itemCount == 3 }
        assertTrue(panel.cameraOverlayEffectBgContainer.isShown && masks.cameraEffectsParentView.isShown)
        // Each thumb shows its picture once the image loader has read it.
        waitFor { (0 until 3).all { panel.bgEffectGalleryListView.item(it).findViewById<ImageView>(R.id.thumbImageView)!!.drawable != null } }
        assertControlsUsable(camera.requireView())
        // The panel lies above the masks list, not under it.
        assertTrue(panel.root.bottom <= masks.cameraEffectsParentView.top)

        // The newest first, after the "none" thumb: the clip, then the picture.
        panel.bgEffectGalleryListView.item(2).performClick()
        waitFor { File(mask, "bg_picture.jpg").isFile }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        panel.bgEffectGalleryListView.item(1).performClick()
        waitFor { File(mask, "bg_video.mp4").isFile }
        assertEquals(clip.length(), File(mask, "bg_video.mp4").length())
        assertFalse(File(mask, "bg_picture.jpg").exists())

        // The "none" thumb takes the background off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        panel.bgEffectGalleryListView.item(0).performClick()
        waitFor { camera.cameraViewModel.checkableThumbsHolder.getLastChecked() is Empty }

        camera.cameraViewModel.cancelMask()
        waitFor { !panel.cameraOverlayEffectBgContainer.isShown }
    }

    /**
     * C7: the picture-in-picture entry with a source video opens the camera with the settings
     * dialog: it lists the layouts, a layout picked offers its actions, and an action changes it;
     * the camera's PiP button opens the dialog again, and recording starts over the source video
     * (up to the host's encoder).
     */
    @Test
    fun pipSettingsOfferLayoutsAndTheirActionsOverASourceVideo() {
        val source = Uri.fromFile(clip)
        registerVideo(source)
        val camera = openPastTheLicenceCheck(
            VideoCreationActivity.startFromCamera(app, PipConfig(source, openPipSettings = true))
        ).get().camera()
        assertTrue(camera.cameraViewModel.pipApplied)
        val settings = camera.cameraViewModel.pipLayoutSettingsData
        waitFor { camera.childFragmentManager.findFragmentByTag(PipSettingsDialog.TAG)?.view != null }
        var dialog = camera.childFragmentManager.findFragmentByTag(PipSettingsDialog.TAG) as PipSettingsDialog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertControlsUsable(dialog.requireView())

        val layouts = dialog.requireView().findViewById<RecyclerView>(R.id.pipSettingLayoutRecyclerView)!!
        assertEquals(4, layouts.adapter!!.itemCount)
        // The side-by-side layout, whose actions swap the halves and keep the source uncropped.
        layouts.item(3).performClick()
        assertEquals(3, settings.value!!.indexOfFirst { it.checked })
        val actions = dialog.requireView().findViewById<RecyclerView>(R.id.pipSettingActionsRecyclerView)!!
        fun offered() = (0 until actions.adapter!!.itemCount).map { actions.item(it) }
        val original = app.getString(R.string.pip_action_original)
        val centered = app.getString(R.string.pip_action_centered)
        waitFor { offered().any { original in it.texts() } }
        offered().single { original in it.texts() }.performClick()
        waitFor { offered().none { original in it.texts() } && offered().any { centered in it.texts() } }

        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val overlay = camera.binding.cameraOverlayView.cameraOverlayBinding
        assertTrue(overlay.cameraOverlayPipBtn.isShown)
        overlay.cameraOverlayPipBtn.performClick()
        camera.childFragmentManager.executePendingTransactions()
        dialog = camera.childFragmentManager.findFragmentByTag(PipSettingsDialog.TAG) as PipSettingsDialog
        assertTrue(dialog.requireDialog().isShowing)
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        overlay.cameraOverlayRecordButtonContainer.performClick()
        assertTrue(camera.cameraViewModel.videoRecordingState !is VideoRecordingState.Idle)
    }
}

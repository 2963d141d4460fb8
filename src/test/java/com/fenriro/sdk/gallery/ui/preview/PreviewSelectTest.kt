package com.fenriro.sdk.gallery.ui.preview

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.contentValuesOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.ui.GalleryFragment
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.fenriro.sdk.gallery.ui.GalleryPickTest
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.material.tabs.TabLayout
import fakes.AppBehindTheLicence
import fakes.PHONE
import fakes.addHostVideoDecoder
import fakes.openPastTheLicenceCheck
import fakes.registerVideo
import fakes.waitFor
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * G2: in the gallery (VideoCreationActivity's gallery entry, with the app's Koin graph, behind
 * the licence check), a long press on a video and on a photo opens each full screen, and the
 * preview's select button picks it; tapping outside a preview closes it unchanged.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class], qualifiers = PHONE)
class PreviewSelectTest {

    @get:Rule
    val koin = AppBehindTheLicence()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun forgetTheAddedDecoder() = MediaCodecUtil.clearDecoderInfoCache()


    /**
     * A gallery page's only tile, long pressed once it shows its select button (it is validated);
     * the preview it opens.
     */
    private fun VideoCreationActivity.longPress(page: Fragment): Fragment {
        val tiles = page.find<RecyclerView>(R.id.galleryRecyclerView)
        waitFor { tiles.childCount == 1 && tiles.getChildAt(0).findViewById<View>(R.id.selectRadioBtnContainer)!!.isShown }
        tiles.getChildAt(0).performLongClick()
        waitFor { supportFragmentManager.findFragmentByTag("PreviewFragment")?.isResumed == true }
        return supportFragmentManager.findFragmentByTag("PreviewFragment")!!
    }

    private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)!!

    private fun Fragment.text(id: Int) = find<TextView>(id).text.toString()

    @Test
    fun aLongPressedVideoAndPhotoOpenFullScreenAndArePickedThere() {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        Robolectric.setupContentProvider(GalleryPickTest.DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        val video = app.contentResolver.insert(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            contentValuesOf(
                "bucket_display_name" to "Camera", "width" to 64, "height" to 64,
                "mime_type" to "video/mp4", "duration" to 3_000, "date_added" to 2
            )
        )!!
        val photo = app.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValuesOf(
                "bucket_display_name" to "Camera", "width" to 64, "height" to 64,
                "mime_type" to "image/png", "date_added" to 1
            )
        )!!
        // The host's content resolver reads a picture by the stream registered for it, its
        // MediaExtractor knows a source only by what is registered for it, and its codec list
        // names no video decoder: the gallery checks that each can be read and decoded.
        shadowOf(app.contentResolver).registerInputStreamSupplier(photo) {
            ByteArrayOutputStream().apply { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, this) }
                .toByteArray().inputStream()
        }
        registerVideo(video, seconds = 3)
        // ExoPlayer reads the decoders again with this one (and, after the test, without it).
        addHostVideoDecoder()

        val activity = openPastTheLicenceCheck(VideoCreationActivity.startFromGallery(app)).get()
        val gallery = activity.supportFragmentManager.fragments.filterIsInstance<GalleryPagerFragment>().single()
        fun page(index: Int): Fragment {
            waitFor { gallery.childFragmentManager.fragments.filterIsInstance<GalleryFragment>().size > index }
            return gallery.childFragmentManager.fragments.filterIsInstance<GalleryFragment>()[index]
        }

        val videoPreview = activity.longPress(page(0))
        assertEquals(activity.getString(R.string.preview_select), videoPreview.text(R.id.previewActionBtn))
        videoPreview.find<TextView>(R.id.previewActionBtn).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("PreviewFragment") == null }
        val picks = activity.resources.getQuantityString(R.plurals.gallery_selection_count_description_video, 1, 1)
        assertEquals(picks, gallery.text(R.id.gallerySelectionDescription))

        gallery.find<TabLayout>(R.id.galleryTabs).getTabAt(1)!!.view.performClick()
        val photoPreview = activity.longPress(page(1))
        photoPreview.find<TextView>(R.id.previewActionBtn).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("PreviewFragment") == null }
        val bothPicks = activity.resources.getQuantityString(R.plurals.gallery_selection_count_description_mix, 2, 2)
        assertEquals(bothPicks, gallery.text(R.id.gallerySelectionDescription))

        // Opened again, the picked photo offers to unpick it; a tap outside closes it as it was.
        val again = activity.longPress(page(1))
        assertEquals(activity.getString(R.string.preview_unselect), again.text(R.id.previewActionBtn))
        again.find<View>(R.id.previewBlurView).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("PreviewFragment") == null }
        assertEquals(bothPicks, gallery.text(R.id.gallerySelectionDescription))
        assertNull(activity.supportFragmentManager.findFragmentByTag("PreviewFragment"))
    }
}

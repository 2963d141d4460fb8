package com.fenriro.sdk.gallery.ui.preview

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import android.util.Size
import android.widget.ImageView
import java.time.Duration
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.databinding.FragmentPreviewBinding
import com.fenriro.sdk.gallery.domain.ExoPreviewVideoPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * G2: a gallery item opens full screen; its button selects (or unselects) it, and the answer goes
 * back to the gallery under the request key; tapping outside closes the preview unchanged.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreviewSelectTest {

    /** The app draws thumbnails with Glide; here every thumbnail fails to load. */
    private class NoThumbnails : ImageLoader {
        override fun loadImage(view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean, cornerRadiusPx: Int, skipCache: Boolean, timeoutMs: Int) = Unit
        override fun getImageBitmap(uri: Uri, skipCache: Boolean): Bitmap = error("no bitmaps")
        override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) = Unit
        override fun loadSticker(view: ImageView, uri: Uri, allowTransformations: Boolean, width: Int, height: Int) = Unit
        override fun loadThumbnail(view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean, cornerRadiusPx: Int, allowSizeMultiplier: Boolean, onResourceReady: (Drawable) -> Unit, onFailed: () -> Unit) = onFailed()
    }

    @After
    fun stop() {
        stopKoin()
    }

    private fun openPreview(activity: AppCompatActivity, uri: Uri, isSelected: Boolean): FragmentPreviewBinding {
        val fragment = PreviewFragment.newInstance(
            PreviewArgs("preview", isSelected, uri, Size(1080, 1920), isVideo = false, viewRect = Rect(0, 0, 108, 192))
        )
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()
        shadowOf(Looper.getMainLooper()).idle()
        return FragmentPreviewBinding.bind(fragment.requireView())
    }

    @Test
    fun selectingFromThePreviewAnswersTheGallery() {
        val handler = PreviewHandler()
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(module {
                single<ImageLoader> { NoThumbnails() }
                viewModel { PreviewViewModel(ExoPreviewVideoPlayer(get()), handler) }
            })
        }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val answers = mutableListOf<PreviewResult>()
        activity.supportFragmentManager.setFragmentResultListener("preview", activity) { _, bundle ->
            @Suppress("DEPRECATION")
            answers += bundle.getParcelable<PreviewResult>(PreviewFragment.KEY_PREVIEW_RESULT)!!
        }
        val photo = Uri.parse("content://media/external/images/media/7")

        // The buttons take one click per interval, counted from the device's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        handler.startPreview()
        val preview = openPreview(activity, photo, isSelected = false)
        assertEquals(activity.getString(R.string.preview_select), preview.previewActionBtn.text)
        preview.previewActionBtn.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(PreviewResult(isSelected = true, uri = photo)), answers)
        // The preview closed, so the gallery may open the next one.
        assertFalse(handler.isInProgress())

        val again = openPreview(activity, photo, isSelected = true)
        assertEquals(activity.getString(R.string.preview_unselect), again.previewActionBtn.text)
        again.previewBlurView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(PreviewResult(isSelected = false, uri = photo), answers.last())
    }
}

package com.fenriro.sdk.ve.flow

import android.Manifest
import android.app.Application
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.fenriro.sdk.core.HostGLES20
import org.robolectric.annotation.Config
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.MimeTypeMap
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import app.di.KoinModules
import com.fenriro.sdk.gallery.R as GalleryR
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.fenriro.sdk.veui.R
import com.google.android.material.tabs.TabLayout
import com.fenriro.sdk.veui.ui.loading.EditorLoadingBottomSheet
import com.fenriro.sdk.veui.ui.loading.VideoImportException
import fakes.PHONE
import fakes.assertControlsUsable
import fakes.behindTheLicence
import fakes.controlShowing
import fakes.openPastTheLicenceCheck
import fakes.waitFor
import fakes.leaveTheLicence
import fakes.idleUntil
import java.io.File
import java.time.Duration
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * G3: the gallery picks are imported one by one: videos must pass validation, pictures are made
 * into clips (only under a licence), other files are dropped. When no pick could be imported the
 * import fails with VideoImportException, which the activity answers with a retry dialog. G1 and
 * S2: on a phone with no media the gallery opens empty. The tests begin behind the licence check,
 * with a licence that grants no feature.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class GalleryImportTest {

    @After
    fun stop() {
        leaveTheLicence()
        stopKoin()
    }

    @Test
    fun importFailsWhenNoPickCanBecomeAClip() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(MimeTypeMap.getSingleton()).apply {
            addExtensionMimeTypeMapping("png", "image/png")
            addExtensionMimeTypeMapping("mp4", "video/mp4")
        }
        val dir = Files.createTempDirectory("picks").toFile()
        val photo = File(dir, "photo.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val brokenVideo = File(dir, "clip.mp4").apply { writeText("no video inside") }
        val note = File(dir, "note.txt").apply { writeText("not media") }

        KoinModules().installModules(context)
        behindTheLicence()
        val viewModel = GlobalContext.get().get<VideoCreationViewModel>()
        val events = mutableListOf<VideoCreationViewModel.VideoImportProcess>()
        viewModel.videoImportProcess.observeForever { event -> event.getContentIfNotHandled()?.let { events += it } }

        viewModel.processSelectedResources(listOf(photo, brokenVideo, note).map { Uri.fromFile(it) })
        idleUntil { events.lastOrNull() is VideoCreationViewModel.VideoImportProcess.Failure }

        val failure = events.last() as VideoCreationViewModel.VideoImportProcess.Failure
        assertTrue(failure.cause is VideoImportException)
        assertFalse(failure.isCancelled)
    }

    /**
     * While an import runs the activity shows the loading sheet over the flow (as it does when the
     * import reports its start); the sheet's cancel stops the import.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun theLoadingSheetOfAnImportCancelsIt() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        KoinModules().installModules(context)
        behindTheLicence()
        val activity = Robolectric.buildActivity(VideoCreationActivity::class.java, VideoCreationActivity.startFromGallery(context))
            .setup().get()
        // Begun past the licence check, as VideoCreationEntryGateTest does.
        VideoCreationActivity::class.java.getDeclaredMethod("startEditorFlow", Bundle::class.java)
            .apply { isAccessible = true }.invoke(activity, null)
        val events = mutableListOf<VideoCreationViewModel.VideoImportProcess>()
        activity.viewModel.videoImportProcess.observeForever { event -> event.getContentIfNotHandled()?.let { events += it } }

        activity.showImportLoadingScreen()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val sheet = (activity.supportFragmentManager.findFragmentByTag(EditorLoadingBottomSheet.TAG) as DialogFragment).requireView()
        assertControlsUsable(sheet)

        sheet.findViewById<View>(R.id.loadingScreenCancelButton)!!.performClick()
        assertEquals(true, (events.last() as VideoCreationViewModel.VideoImportProcess.Failure).isCancelled)
    }

    /**
     * G1 and S2 on a phone with no pictures or videos: the gallery entry opens the gallery on its
     * empty page, with its back control and tab titles usable, the chosen tab's title in a colour
     * of its own on the page.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun onAPhoneWithNoMediaTheGalleryOpensEmpty() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context).grantPermissions(
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        KoinModules().installModules(context)
        behindTheLicence()

        val activity = openPastTheLicenceCheck(VideoCreationActivity.startFromGallery(context)).get()
        val gallery = activity.supportFragmentManager.fragments.filterIsInstance<GalleryPagerFragment>().single().requireView()
        waitFor { gallery.findViewById<View>(GalleryR.id.galleryEmptyView)?.isShown == true }
        assertEquals(
            activity.getString(GalleryR.string.gallery_empty_video_list),
            gallery.findViewById<TextView>(GalleryR.id.galleryEmptyTitleView)!!.text.toString()
        )
        assertControlsUsable(gallery)
        controlShowing(gallery, "Back")
        val tabs = gallery.findViewById<TabLayout>(GalleryR.id.galleryTabs)!!
        val chosenTab = tabs.getTabAt(tabs.selectedTabPosition)!!.view
        val chosenTitle = (0 until chosenTab.childCount).map(chosenTab::getChildAt).filterIsInstance<TextView>().single()
        assertNotEquals((activity.window.decorView.background as ColorDrawable).color, chosenTitle.currentTextColor)
    }
}

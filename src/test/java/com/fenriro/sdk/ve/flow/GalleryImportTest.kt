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
import android.provider.MediaStore
import android.view.View
import android.webkit.MimeTypeMap
import androidx.fragment.app.DialogFragment
import androidx.core.content.contentValuesOf
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.KoinModules
import com.fenriro.sdk.gallery.R as GalleryR
import com.fenriro.sdk.gallery.ui.GalleryFragment
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.fenriro.sdk.gallery.ui.GalleryPickTest
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TrimmerAction
import com.google.android.material.tabs.TabLayout
import com.fenriro.sdk.veui.ui.loading.EditorLoadingBottomSheet
import com.fenriro.sdk.veui.ui.loading.VideoImportException
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import fakes.PHONE
import fakes.addHostVideoDecoder
import fakes.assertControlsUsable
import fakes.behindTheLicence
import fakes.controlShowing
import fakes.openPastTheLicenceCheck
import fakes.registerVideo
import fakes.touch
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

    /**
     * G1 and T2 on a phone with a clip in each of two albums: the gallery's title opens its albums
     * list, a picked album lists only its own clip, and one Back closes the list and keeps the
     * gallery. A pick and Next open the trimmer; its Add tile opens the gallery again, where a pick
     * and Next bring the trimmer back with both clips, and Back brings it back at once, also with
     * its trim strip open, where a handle then still cuts the clip.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun albumsListTheirOwnClipsAndTheTrimmersAddComesBackToIt() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context).grantPermissions(
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        Robolectric.setupContentProvider(GalleryPickTest.DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        val (camera, beach) = listOf("Camera" to 2, "Beach" to 1).map { (album, addedAt) ->
            context.contentResolver.insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                contentValuesOf(
                    "bucket_display_name" to album, "width" to 64, "height" to 64,
                    "mime_type" to "video/mp4", "duration" to 3_000, "date_added" to addedAt
                )
            )!!.also { registerVideo(it, seconds = 3) }
        }
        addHostVideoDecoder()
        KoinModules().installModules(context)
        behindTheLicence()

        val activity = openPastTheLicenceCheck(VideoCreationActivity.startFromGallery(context)).get()
        fun galleries() = activity.supportFragmentManager.fragments.filterIsInstance<GalleryPagerFragment>()
        /** The gallery's video page, once it shows [count] tiles. */
        fun tiles(count: Int): RecyclerView {
            waitFor { galleries().singleOrNull()?.childFragmentManager?.fragments?.any { it is GalleryFragment && it.isResumed } == true }
            val page = galleries().single().childFragmentManager.fragments.filterIsInstance<GalleryFragment>().first()
            val tiles = page.requireView().findViewById<RecyclerView>(GalleryR.id.galleryRecyclerView)!!
            waitFor { tiles.childCount == count }
            return tiles
        }
        fun press(view: View) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            view.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        fun trimmer(clips: Int): VideoTrimmerFragment {
            waitFor { galleries().isEmpty() && (activity.supportFragmentManager.findFragmentByTag("VideoTrimmerFragment")?.isResumed == true) }
            val trimmer = activity.supportFragmentManager.findFragmentByTag("VideoTrimmerFragment") as VideoTrimmerFragment
            // The clips and the item that adds more.
            waitFor { trimmer.binding.trimmerThumbsRecyclerView.adapter!!.itemCount == clips + 1 }
            return trimmer
        }

        /** Picks [album] in the gallery's albums list, opened at its title; the page then lists its one clip. */
        fun pickAlbum(album: String): RecyclerView {
            waitFor { galleries().singleOrNull()?.isResumed == true }
            val gallery = galleries().single().requireView()
            val albumList = gallery.findViewById<RecyclerView>(GalleryR.id.albumsRecyclerView)!!
            assertFalse(albumList.isShown)
            press(gallery.findViewById(GalleryR.id.galleryTitleViewContainer)!!)
            assertTrue(albumList.isShown)
            waitFor { albumList.childCount == 3 }
            press(controlShowing(albumList, album))
            assertFalse(albumList.isShown)
            assertEquals(album, gallery.findViewById<TextView>(GalleryR.id.galleryTitleView)!!.text.toString())
            return tiles(1)
        }

        tiles(2)
        val beachTiles = pickAlbum("Beach")
        val gallery = galleries().single().requireView()
        val albums = gallery.findViewById<View>(GalleryR.id.albumsRecyclerView)!!

        press(gallery.findViewById(GalleryR.id.galleryTitleViewContainer)!!)
        assertTrue(albums.isShown)
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(albums.isShown)
        assertTrue(gallery.isShown)

        press(beachTiles.getChildAt(0))
        press(gallery.findViewById(GalleryR.id.galleryNextButtonView)!!)
        val trimmer = trimmer(clips = 1)

        press(controlShowing(trimmer.requireView(), "Add"))
        press(pickAlbum("Camera").getChildAt(0))
        press(galleries().single().requireView().findViewById(GalleryR.id.galleryNextButtonView)!!)
        assertEquals(listOf(beach, camera), trimmer(clips = 2).trimmerViewModel.checkableVideoThumbs.value!!.map { it.data.sourceUri })

        // With the trim strip open, Add and Back bring the trimmer back with its strip working.
        press(controlShowing(trimmer.requireView(), context.getString(TrimmerAction.TRIM.nameResId)))
        press(controlShowing(trimmer.requireView(), "Add"))
        tiles(2)
        activity.onBackPressedDispatcher.onBackPressed()
        val strip = trimmer(clips = 2).binding.singleTrimmerView
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(strip.isShown)
        val vm = trimmer.trimmerViewModel
        val untrimmed = vm.currentVideoRecordRanges[vm.currentWindow].let { it.playToMs - it.playFromMs }
        val end = strip.imageAreaStart + strip.imageAreaWidth + 2f
        val half = end - strip.imageAreaWidth / 2f
        strip.touch(end to strip.height / 2f, half to strip.height / 2f, half to strip.height / 2f)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vm.currentVideoRecordRanges[vm.currentWindow].let { it.playToMs - it.playFromMs } < untrimmed)
    }
}

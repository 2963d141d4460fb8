/*
 * Runs VideoSharingActivity under Robolectric and checks the round trip from launch to close. A
 * Koin module serves VideoSharingViewModel and ExportSharingActionHandler, both built on one
 * FinishedFlow, plus an ImageLoader that records what it is asked to load. The activity receives
 * an ExportResult.Success in its launch intent, and its VideoSharingFragment loads the preview
 * image. A click on the close button then finishes the activity with RESULT_OK and the same
 * Success in the result intent. Because the view model and the handler hold the same flow
 * instance, the final Inactive value shows that closing reached that flow.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.data.ExportedVideo
import com.fenriro.sdk.veui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sharing.ExportSharingActionHandler
import fakes.fake

/**
 * Job X5: the app's export action opens the sharing screen with the finished export; closing it
 * returns the export to the calling app through the app's sharing handler.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoSharingActivityTest {

    /**
     * One exported video with preview and meta URIs and no bundle. The same object goes into the
     * launch intent and into FinishedFlow, and the result extra is later compared with it by
     * equals.
     */
    private val success = ExportResult.Success(
        videoList = listOf(
            ExportedVideo(Uri.parse("file:///export/a.mp4"), 720, 1280, Uri.EMPTY, Uri.EMPTY, 3000L)
        ),
        preview = Uri.parse("file:///export/exported_preview.png"),
        metaUri = Uri.parse("file:///export/exported_meta.txt"),
        exportBundle = null
    )

    /** An export flow whose last result is [result]. */
    private class FinishedFlow(result: ExportResult) : ExportFlowManager {
        private val data = MutableLiveData(result)
        override val provideExportInBackground = false
        override val resultData: LiveData<ExportResult> get() = data
        // startExport and stopExport both throw, so any attempt by the sharing screen to run or
        // cancel an export fails the test at once.
        override fun startExport(params: ExportTaskParams) = error("not started here")
        override fun stopExport(reason: ExportStopReason) = error("not stopped here")
        // setInactive is the only member that changes data, so a later read of Inactive proves it
        // was called.
        override fun setInactive() {
            data.value = ExportResult.Inactive
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theExportActionShowsTheFinishedExportAndCloseReturnsIt() {
        val flow = FinishedFlow(success)
        val loaded = mutableListOf<Uri>()
        // Keeps the Uri passed as the second argument of each loadImage call, so the test can
        // check which images the fragment requested.
        val imageLoader = fake<ImageLoader> { method, args ->
            if (method.name == "loadImage") loaded += args[1] as Uri
            Unit
        }
        startKoin {
            modules(module {
                viewModel { VideoSharingViewModel(flow) }
                single { imageLoader }
                single<SharingActionHandler> { ExportSharingActionHandler(flow) }
            })
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), VideoSharingActivity::class.java)
            .putExtra("EXTRA_EXPORTED_SUCCESS", success)

        val activity = Robolectric.buildActivity(VideoSharingActivity::class.java, intent).setup().get()
        // Runs the tasks posted to the main looper during setup, so the fragment's work is done
        // before the fragment is looked up and the loaded list is read.
        shadowOf(Looper.getMainLooper()).idle()

        val fragment = activity.supportFragmentManager.findFragmentByTag(VideoSharingFragment.TAG) as VideoSharingFragment
        // Exactly one load, of the preview URI; the video file itself is never passed to the
        // loader.
        assertEquals(listOf(success.preview), loaded)
        fragment.requireView().findViewById<View>(R.id.closeButton)!!.performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(success, shadowOf(activity).resultIntent.getParcelableExtra<ExportResult.Success>("EXTRA_EXPORTED_SUCCESS"))
        // The flow read here is the instance both the view model and the handler received, so
        // Inactive means one of them called setInactive when the screen closed.
        assertEquals(ExportResult.Inactive, flow.resultData.value)
    }
}

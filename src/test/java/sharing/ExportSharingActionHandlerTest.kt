package sharing

import android.app.Activity
import android.app.Application
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.data.ExportedVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job X5: closing the sharing screen returns the finished export to the calling app. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExportSharingActionHandlerTest {

    private val success = ExportResult.Success(
        videoList = listOf(
            ExportedVideo(Uri.parse("file:///export/a.mp4"), 720, 1280, Uri.EMPTY, Uri.EMPTY, 3000L)
        ),
        preview = Uri.parse("file:///export/exported_preview.png"),
        metaUri = Uri.parse("file:///export/exported_meta.txt"),
        exportBundle = null
    )

    /** An export flow whose last result is a success. */
    private class FinishedFlow(result: ExportResult) : ExportFlowManager {
        private val data = MutableLiveData(result)
        override val provideExportInBackground = false
        override val resultData: LiveData<ExportResult> get() = data
        override fun startExport(params: ExportTaskParams) = error("not started here")
        override fun stopExport(reason: ExportStopReason) = error("not stopped here")
        override fun setInactive() {
            data.value = ExportResult.Inactive
        }
    }

    @Test
    fun closeReturnsTheLastSuccessAndResetsTheFlow() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val flow = FinishedFlow(success)

        ExportSharingActionHandler(flow).onClose(activity)

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(
            success,
            shadowOf(activity).resultIntent.getParcelableExtra<ExportResult.Success>("EXTRA_EXPORTED_SUCCESS")
        )
        assertEquals(ExportResult.Inactive, flow.resultData.value)
    }
}

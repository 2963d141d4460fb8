package sharing

import android.app.Activity
import android.content.Intent
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler

/**
 * Sharing screen actions of the app. Closing returns the finished export to the caller: the one
 * given, else the last result of the export flow if it is a success. The flow is then set inactive,
 * so the next screen does not see this export again.
 */
class ExportSharingActionHandler(
    private val exportFlowManager: ExportFlowManager
) : SharingActionHandler {

    override fun onBack(activity: Activity) {
        activity.finish()
    }

    override fun onClose(activity: Activity, success: ExportResult.Success?) {
        val result = success ?: exportFlowManager.resultData.value as? ExportResult.Success
        if (result != null) {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_EXPORTED_SUCCESS, result))
        }
        exportFlowManager.setInactive()
        activity.finish()
    }

    private companion object {
        const val EXTRA_EXPORTED_SUCCESS = "EXTRA_EXPORTED_SUCCESS"
    }
}

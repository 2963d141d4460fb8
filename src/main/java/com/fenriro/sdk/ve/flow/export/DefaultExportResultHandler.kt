/*
 * Closes the activity after an export, returning a successful ExportResult to the launching screen
 * as a RESULT_OK intent extra, or just finishing when there is none.
 */
package com.fenriro.sdk.ve.flow.export

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.ve.flow.ExportResultHandler

class DefaultExportResultHandler : ExportResultHandler {
    override fun doAction(activity: AppCompatActivity, success: ExportResult.Success?) {
        if (success == null) {
            // Nothing to return: just close the activity
            activity.finish()
        } else {
            val data = Intent().apply {
                putExtra("EXTRA_EXPORTED_SUCCESS", success)
            }
            // Set the result before finish() so the caller receives it.
            activity.setResult(Activity.RESULT_OK, data)
            activity.finish()
        }
    }
}

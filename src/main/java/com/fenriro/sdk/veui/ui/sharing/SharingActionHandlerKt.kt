/*
 * Default handler: back just finishes the activity, and close also finishes it, but first returns
 * the export success as RESULT_OK when one is given.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.app.Activity
import android.content.Intent
import com.fenriro.sdk.export.data.ExportResult

fun SharingActionHandler(): SharingActionHandler = object : SharingActionHandler {
    override fun onBack(activity: Activity) = activity.finish()

    override fun onClose(activity: Activity, success: ExportResult.Success?) {
        if (success == null) {
            activity.finish()
        } else {
            val i = Intent().apply { putExtra("EXTRA_EXPORTED_SUCCESS", success) }
            with(activity) {
                // The result is set before finish() so the caller receives it; without a success,
                // the caller gets Android's default canceled result.
                setResult(Activity.RESULT_OK, i)
                finish()
            }
        }
    }
}

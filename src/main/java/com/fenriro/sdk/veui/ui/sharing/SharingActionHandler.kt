/*
 * Callbacks the sharing screen uses to leave its activity, optionally handing back a successful
 * export result.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.app.Activity
import com.fenriro.sdk.export.data.ExportResult

interface SharingActionHandler {
    fun onBack(activity: Activity)
    fun onClose(activity: Activity, success: ExportResult.Success? = null)
}

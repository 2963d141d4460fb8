/*
 * Action run with an activity after an export; the success result defaults to null.
 */
package com.fenriro.sdk.ve.flow

import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.export.data.ExportResult

interface ExportResultHandler {
    fun doAction(activity: AppCompatActivity, success: ExportResult.Success? = null)
}

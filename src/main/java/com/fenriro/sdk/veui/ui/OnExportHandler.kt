/*
 * Callbacks for export start, finish and stop, where onlyHide defaults to false.
 */
package com.fenriro.sdk.veui.ui

interface OnExportHandler {
    fun onExportStarted()
    fun onExportFinished()
    fun onExportStopped(onlyHide: Boolean = false)
}

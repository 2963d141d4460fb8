/*
 * Maps trim outcomes reported through TrimmerResultObserver onto the trimmer fragment: progress
 * shows the wait dialog, failure hides it and may show a snackbar, and success forwards the
 * resulting ranges and track data to the action callback.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.view.View
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.ui.TrimmerResultObserver

class VideoTrimmerResultObserver internal constructor(
    private val fragment: VideoTrimmerFragment,
    context: Context,
    delayMs: Long,
    durationMs: Long
) : TrimmerResultObserver(context, delayMs, durationMs) {

    override fun doOnFailure(failure: TrimmerResultObserver.Failure) {
        fragment.binding.trimmerWaitDialog.visibility = View.GONE
        val message = failure.message
        // Failures without a message only hide the dialog.
        if (message != null) {
            val trimmerParentView = fragment.binding.trimmerParentView
            showSnackbar(trimmerParentView, message)
        }
    }

    override fun doOnProgress() {
        fragment.binding.trimmerWaitDialog.visibility = View.VISIBLE
    }

    override fun doOnSuccess(success: VideoTrimmerViewModel.TrimmerResult.Success) {
        val actionCallback = fragment.actionCallback
        // With no callback set, success is dropped silently.
        if (actionCallback != null) {
            actionCallback.onTrimmerOpenEditor(success.videoRecordRanges, success.trackData)
        }
    }
}

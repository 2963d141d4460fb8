package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * State of an export as the export flow managers publish it. It is Parcelable, because a
 * [Success] travels to the calling app under "EXTRA_EXPORTED_SUCCESS".
 */
sealed class ExportResult : Parcelable {

    /**
     * No export is running.
     */
    @Parcelize
    object Inactive : ExportResult()

    /**
     * The export runs: [preview] is Uri.EMPTY until the preview is ready, [percentage] is 0..100.
     */
    @Parcelize
    data class Progress(
        val preview: Uri,
        val exportedAudioUri: Uri? = null,
        val percentage: Int = 0,
    ) : ExportResult()

    /**
     * Every video was exported and the preview and meta files were written.
     */
    @Parcelize
    data class Success(
        val videoList: List<ExportedVideo>,
        val preview: Uri,
        val metaUri: Uri,
        val exportBundle: Bundle?,
    ) : ExportResult()

    @Parcelize
    data class Error(val type: ExportError) : ExportResult()

    @Parcelize
    data class Stopped(val reason: ExportStopReason) : ExportResult()
}

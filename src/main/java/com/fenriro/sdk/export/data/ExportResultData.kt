package com.fenriro.sdk.export.data

import com.fenriro.sdk.ve.data.VideoInfo

/**
 * Outcome of exporting one [ExportParams] entry, with what is reported about it.
 */
internal data class ExportResultData(
    val result: Result<ExportedVideo>,
    val info: VideoInfo,
)

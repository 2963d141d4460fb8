package com.fenriro.sdk.veui.domain

import android.net.Uri
import android.util.Range

/**
 * What the trimmer of one clip shows.
 *
 * @param videoSourceUri the clip's source
 * @param totalVideoDurationMicroSec length of the source
 * @param durationScreenScaleMicroSec length of source the width of the trimmer shows
 * @param minItemDurationMicroSec the clip cannot be trimmed shorter than this
 * @param availableDurationMs the clip cannot be longer than this, so the whole video keeps to its
 * maximum length
 * @param videoPositionRangeMs the part of the source the clip plays now
 * @param totalThumbsCount how many thumbnails the source is shown with
 * @param lastImageReminderPart how much of the last thumbnail is shown (1.0 for all of it)
 */
data class TrimmerParams(
    val videoSourceUri: Uri,
    val totalVideoDurationMicroSec: Long,
    val durationScreenScaleMicroSec: Long,
    val minItemDurationMicroSec: Long,
    val availableDurationMs: Long,
    val videoPositionRangeMs: Range<Long>,
    val totalThumbsCount: Int,
    val lastImageReminderPart: Double
)

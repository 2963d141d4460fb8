package com.fenriro.sdk.ve.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The clips of the video in playing order, to pass them between screens in a Bundle.
 */
@Parcelize
data class VideoRangeList(val data: List<VideoRecordRange>) : Parcelable

/**
 * Whether any clip was recorded with a picture-in-picture video.
 */
fun VideoRangeList.containsPipVideo(): Boolean = data.isPipApplied

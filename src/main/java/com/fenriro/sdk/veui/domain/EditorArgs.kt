package com.fenriro.sdk.veui.domain

import android.os.Parcelable
import com.fenriro.sdk.ve.domain.VideoRangeList
import kotlinx.parcelize.Parcelize

/**
 * What the editor opens with.
 *
 * @param videoRanges the edited video clips
 * @param containsPip the clips hold a picture-in-picture recording, so masks are not offered
 * @param enableRecordingWithoutMask masks may be added to clips recorded without one
 * @param exportFromSavedState the editor was restored from a saved session; going on from it
 * discards that session and starts a new one
 */
@Parcelize
data class EditorArgs(
    val videoRanges: VideoRangeList,
    val containsPip: Boolean = false,
    val enableRecordingWithoutMask: Boolean,
    val exportFromSavedState: Boolean = false
) : Parcelable

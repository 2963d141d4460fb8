/*
 * Parcelable draft video record holding its directory, index, creation time, preview and duration,
 * optionally pointing at a parent draft.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import android.os.Parcelable
import com.fenriro.sdk.core.Rotation
import java.io.File
import kotlinx.parcelize.Parcelize

/**
 * Represents data about the draft video.
 */
@Parcelize
data class Draft(
    val sameDayIndex: Int,
    val creationTimestampMs: Long,
    val preview: Preview = Preview.EMPTY,
    val dir: File,
    val durationMs: Long = 0L,
    val parent: Draft? = null
) : Parcelable {

    @Parcelize
    data class Preview(val uri: Uri, val rotation: Rotation) : Parcelable {
        companion object {
            val EMPTY = Preview(Uri.EMPTY, Rotation.ROTATION_0)
        }
    }

    /**
     * Drafts match on creation timestamp alone, whatever their other fields hold.
     */
    fun sameAs(other: Draft) = creationTimestampMs == other.creationTimestampMs
}

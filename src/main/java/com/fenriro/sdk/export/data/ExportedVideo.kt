package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One exported video file. [audioReplacement] is the file the mixed audio was written to
 * (Uri.EMPTY if none), [interactivePreviewUri] the GIF preview (Uri.EMPTY if none).
 */
@Parcelize
data class ExportedVideo(
    val sourceUri: Uri,
    val width: Int,
    val height: Int,
    val audioReplacement: Uri,
    val interactivePreviewUri: Uri,
    val durationMs: Long,
) : Parcelable

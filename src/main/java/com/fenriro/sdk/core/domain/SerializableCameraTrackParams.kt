package com.fenriro.sdk.core.domain

import android.net.Uri
import java.util.UUID

/**
 * Music track of the camera session as it is stored in the session file. The track plays from
 * [fromMs] to [toMs] of its source.
 */
data class SerializableCameraTrackParams(
    val id: UUID,
    val localUri: Uri,
    val title: String,
    val artist: String?,
    val fromMs: Long,
    val toMs: Long
)

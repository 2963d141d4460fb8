package com.fenriro.sdk.core.data

import android.net.Uri
import android.os.Parcelable
import java.util.UUID
import kotlinx.parcelize.Parcelize

/**
 * A music track chosen by the user.
 *
 * The track plays from [fromMs] to [toMs] of its source; [toMs] 0 means up to the end of the
 * source. [durationMs] is the full duration of the source when known, 0 otherwise.
 *
 * @param localUri the audio file on the device
 * @param imageUrl cover image of the track in the online library
 * @param trackUrl address of the track in the online library
 */
@Parcelize
data class TrackData(
    val id: UUID,
    val title: String,
    val localUri: Uri,
    val artist: String? = null,
    val fromMs: Long = 0L,
    val toMs: Long = 0L,
    val durationMs: Long = 0L,
    val imageUrl: String = "",
    val trackUrl: String = "",
    val subtitle: String = ""
) : Parcelable {

    val coverUrl: String
        get() = imageUrl

    val sourceUrl: String
        get() = trackUrl

    /**
     * True when the track stops before the end of its source.
     */
    fun hasRightBorder(): Boolean = toMs > fromMs

    /**
     * Playing duration: the length of the range when it has a right border, otherwise what is
     * left of the source after [fromMs] (0 if the source duration is unknown).
     */
    fun durationMs(): Long =
        if (hasRightBorder()) toMs - fromMs else (durationMs - fromMs).coerceAtLeast(0L)
}

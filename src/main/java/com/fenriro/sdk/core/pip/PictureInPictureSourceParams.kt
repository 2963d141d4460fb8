package com.fenriro.sdk.core.pip

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Video played as the picture-in-picture source while recording.
 *
 * @param playbackVolume volume factor (0..1) of its sound while it plays
 */
@Parcelize
data class PictureInPictureSourceParams @JvmOverloads constructor(
    val uri: Uri,
    var playbackVolume: Float = 1f
) : Parcelable {

    companion object {
        /**
         * No picture-in-picture video.
         */
        @JvmField
        val EMPTY = PictureInPictureSourceParams(Uri.EMPTY)
    }
}

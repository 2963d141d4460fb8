package com.fenriro.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Volumes shown by the advanced audio volume screen: the original sound of the videos and the
 * additional sound (the music track).
 *
 * @param musicVolume volume of the music track
 * @param isHintAvailable whether the music track is there to be adjusted
 */
@Parcelize
data class AdvancedAudioVolumeParams(
    val originalVolume: Int,
    val originalAvailable: Boolean,
    val musicVolume: Int,
    val isHintAvailable: Boolean
) : Parcelable {

    val additionalVolume: Int
        get() = musicVolume

    val additionalAvailable: Boolean
        get() = isHintAvailable
}

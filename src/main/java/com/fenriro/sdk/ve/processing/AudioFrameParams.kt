/*
 * Tags a block of audio samples with the UUID of its source.
 */
package com.fenriro.sdk.ve.processing

import android.os.ParcelUuid
import com.fenriro.sdk.core.media.AudioSamplesHolder

internal data class AudioFrameParams(
    val uuid: ParcelUuid,
    val data: AudioSamplesHolder
)

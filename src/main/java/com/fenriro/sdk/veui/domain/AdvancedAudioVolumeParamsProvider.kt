package com.fenriro.sdk.veui.domain

import android.content.Context
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.ve.domain.VideoRecordRange

/**
 * Tells the volume screen the current volumes of the clips' own sound and of the added (PiP)
 * sound, on the user's 0..100 scale, and whether each sound is there to be adjusted.
 */
class AdvancedAudioVolumeParamsProvider(
    private val context: Context,
    private val effectsRepository: EffectsRepository
) {

    fun provide(ranges: List<VideoRecordRange>): AdvancedAudioVolumeParams =
        AdvancedAudioVolumeParams(
            originalVolume = effectsRepository.originalVideoVolume.asUserAudioVolume(),
            originalAvailable = ranges.any { it.containsAudio },
            musicVolume = effectsRepository.additionalAudioVolume.asUserAudioVolume(),
            isHintAvailable = ranges.any { it.pipApplied }
        )
}

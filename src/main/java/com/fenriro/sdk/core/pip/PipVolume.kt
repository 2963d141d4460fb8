package com.fenriro.sdk.core.pip

/**
 * System volume level at which the picture-in-picture video plays at full volume while the
 * microphone records.
 */
private const val PIP_RECORDING_REFERENCE_LEVEL = 0.5f

/**
 * Playback volume factor for the picture-in-picture video while the microphone records. The video
 * sound comes out of the speaker and is picked up again by the microphone, so its loudness is kept
 * at the level it has at half system volume: at system level 1.0 it plays at 0.5, at 0.5 or less
 * at full volume.
 *
 * @param systemVolumeLevel media volume of the device between 0 and 1
 */
fun normalizePipRecordingPlaybackVolume(systemVolumeLevel: Float): Float =
    if (systemVolumeLevel <= PIP_RECORDING_REFERENCE_LEVEL) {
        1f
    } else {
        (PIP_RECORDING_REFERENCE_LEVEL / systemVolumeLevel).coerceIn(0f, 1f)
    }

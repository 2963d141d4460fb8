package com.fenriro.sdk.ve.media

import com.fenriro.sdk.core.domain.Rational

/**
 * Time parameters of a single audio.
 * @param startSec the start time of the audio.
 * @param endSec the end time of the audio.
 * @param adjustedStartSec the adjusted start time.
 */
internal data class SingleAudioParams(
    val startSec: Rational,
    val endSec: Rational,
    val adjustedStartSec: Rational,
)

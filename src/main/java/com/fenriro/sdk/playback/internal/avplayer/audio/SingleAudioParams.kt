package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.domain.Rational

/**
 * Where one audio source of the decoder player plays, in seconds: the part of its source
 * ([sourceStartSec] to [sourceEndSec], decoding resumed at [playStartSec]) and its place on the
 * timeline with speed effects applied ([timelineStartSec] to [timelineEndSec]) and without
 * ([timelineNormalStartSec]).
 */
internal data class SingleAudioParams(
    val playStartSec: Rational,
    val sourceStartSec: Rational,
    val sourceEndSec: Rational,
    val timelineNormalStartSec: Rational,
    val timelineStartSec: Rational,
    val timelineEndSec: Rational,
    val volume: Float,
    val isSpeedAffected: Boolean,
)

package com.fenriro.sdk.core.media

import kotlin.math.roundToInt

/**
 * Volumes are shown to the user in percent (0..100) and passed to players as a factor (0..1).
 */
private const val USER_VOLUME_MAX = 100f

/**
 * Percent to player factor: 75 gives 0.75.
 */
fun Int.asSystemAudioVolume(): Float = this / USER_VOLUME_MAX

/**
 * Percent to player factor for a percent held as Float: 75f gives 0.75.
 */
fun Float.asSystemAudioVolume(): Float = this / USER_VOLUME_MAX

/**
 * Player factor to percent: 0.755 gives 76.
 */
fun Float.asUserAudioVolume(): Int = (this * USER_VOLUME_MAX).roundToInt()

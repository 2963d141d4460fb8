@file:JvmName("MusicEffectKt")

package com.fenriro.sdk.ve.effects.music

import com.fenriro.sdk.core.effects.FadeEffect

/**
 * Where the effect plays on the timeline, both ends in milliseconds and inclusive.
 */
fun MusicEffect.getAsTimelineRange(): LongRange =
    LongRange(startOnTimelineMs, startOnTimelineMs + effectDurationMs)

/**
 * The effect's volume at [positionMs] on the timeline, with its fades applied.
 */
fun MusicEffect.obtainVolume(positionMs: Int): Float =
    obtainVolume(getAsTimelineRange(), volume, fadeEffect, positionMs)

/**
 * [volume] at [positionMs] of [range] with the fades: it rises linearly from 0 over the first
 * fadeInDurationMs of the range and falls linearly to 0 over the last fadeOutDurationMs. For
 * example, a fade-in of 2000 ms on 1000..9000 gives half the volume at 2000. Where the fades
 * overlap the lower level wins; before a fade-in or after a fade-out the level is 0.
 */
fun obtainVolume(range: LongRange, volume: Float, fadeEffect: FadeEffect, positionMs: Int): Float {
    val fadeIn = fadeEffect.fadeInDurationMs
    val fadeOut = fadeEffect.fadeOutDurationMs
    val sinceStart = positionMs - range.first
    val untilEnd = range.last - positionMs
    var factor = 1f
    if (fadeIn > 0L && sinceStart < fadeIn) {
        factor = minOf(factor, sinceStart.toFloat() / fadeIn)
    }
    if (fadeOut > 0L && untilEnd < fadeOut) {
        factor = minOf(factor, untilEnd.toFloat() / fadeOut)
    }
    return volume * factor.coerceIn(0f, 1f)
}

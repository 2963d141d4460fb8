package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import kotlin.math.roundToLong

/*
 * Positions on the timeline (normal speed) against positions in playback, where each speed effect
 * plays its part of the timeline at its speed: with speed 2 on 1000..3000 ms, timeline 4000 ms is
 * played at 3000 ms. Where effects overlap, the one applied last wins, as in playback and export.
 */

/**
 * Playback position of the timeline position [positionMs].
 */
fun Iterable<SpeedTimedEffect>.getSpeedPosition(positionMs: Long): Long =
    toSpeedPosition(Rational(positionMs), MS).roundToMs()

/**
 * Playback length of [positionMs] of timeline that starts at [offsetMs] of the timeline, e.g. the
 * part of a clip that starts [offsetMs] into the video.
 */
fun Iterable<SpeedTimedEffect>.getSpeedPosition(positionMs: Long, offsetMs: Long): Long =
    getSpeedPosition(offsetMs + positionMs) - getSpeedPosition(offsetMs)

/**
 * Playback position in seconds of the timeline position [position] in seconds.
 */
fun Iterable<SpeedTimedEffect>.getSpeedPosition(position: Rational): Rational =
    toSpeedPosition(position, SECOND)

/**
 * Timeline position of the playback position [speedPositionMs]; the reverse of
 * [getSpeedPosition].
 */
fun Iterable<SpeedTimedEffect>.getNormalPosition(speedPositionMs: Long): Long =
    toNormalPosition(Rational(speedPositionMs), MS).roundToMs()

/**
 * Timeline position in seconds of the playback position [position] in seconds.
 */
fun Iterable<SpeedTimedEffect>.getNormalPosition(position: Rational): Rational =
    toNormalPosition(position, SECOND)

/** One millisecond in the unit of the position. */
private val MS = Rational(1)
private val SECOND = Rational(1, 1000)

/**
 * A part of the timeline, in ms, that plays at [speed] (not 1).
 */
private class SpeedPart(val startMs: Long, val endMs: Long, val speed: Rational)

private fun Iterable<SpeedTimedEffect>.speedParts(): List<SpeedPart> {
    val effects = toList()
    val bounds = effects
        .flatMap { listOf(it.startTotal.toLong(), it.endTotal.toLong()) }
        .filter { it >= 0 }
        .distinct()
        .sorted()
    return bounds.zipWithNext().mapNotNull { (start, end) ->
        effects.lastOrNull { it.startTotal <= start && end <= it.endTotal }
            ?.takeIf { it.speedValue != 1f }
            ?.let { SpeedPart(start, end, Rational((it.speedValue * SPEED_DEN).roundToLong(), SPEED_DEN)) }
    }
}

private fun Rational.div(other: Rational): Rational = this * Rational(other.den, other.num)

private fun Iterable<SpeedTimedEffect>.toSpeedPosition(position: Rational, unit: Rational): Rational {
    var result = position
    speedParts().forEach { part ->
        val start = unit * Rational(part.startMs)
        val end = unit * Rational(part.endMs)
        val overlapEnd = if (position < end) position else end
        if (overlapEnd > start) {
            val overlap = overlapEnd - start
            result = result - overlap + overlap.div(part.speed)
        }
    }
    return result
}

private fun Iterable<SpeedTimedEffect>.toNormalPosition(speedPosition: Rational, unit: Rational): Rational {
    var normalCursor = Rational()
    var speedCursor = Rational()
    speedParts().forEach { part ->
        val start = unit * Rational(part.startMs)
        val end = unit * Rational(part.endMs)
        // The normal-speed gap before the part.
        if (speedPosition <= speedCursor + (start - normalCursor)) {
            return normalCursor + (speedPosition - speedCursor)
        }
        speedCursor += start - normalCursor
        val playedLength = (end - start).div(part.speed)
        if (speedPosition <= speedCursor + playedLength) {
            return start + (speedPosition - speedCursor) * part.speed
        }
        speedCursor += playedLength
        normalCursor = end
    }
    return normalCursor + (speedPosition - speedCursor)
}

private fun Rational.roundToMs(): Long = Math.round(toDouble())

private const val SPEED_DEN = 1000L

/*
 * Builds one formatter per music effect from FormatterInfo spans. Each span pairs a time window
 * inside the effect with an FFmpeg-style filter string. One builder makes atempo spans where speed
 * effects overlap a music effect; the other makes afade spans from the fade durations. Both pass
 * their spans to create, which groups them by uuid and sorts each group by start time before
 * building an AudioFormatterInternal.
 */
@file:JvmName("TrackAudioFormatterKt")

package com.fenriro.sdk.ve.media

import android.os.ParcelUuid

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Get [TrackAudioFormatter] for each effect.
 * The formatters change the tempo of the audio within the [speed] effects.
 * @see [SpeedTimedEffect]
 * @see [MusicEffect]
 */
internal fun List<MusicEffect>.getFormatters(speed: Iterable<SpeedTimedEffect>): Map<ParcelUuid, TrackAudioFormatter> {
    // Speed effects are taken in timeline order, and each adds at most one span per music effect.
    return speed.sortedBy(SpeedTimedEffect::startTotal)
        .flatMap { s ->
            with(s) {
                // Inside with(s) the receiver is the speed effect, so this@getFormatters names the
                // outer music list.
                getFormatters(this@getFormatters)
            }
        }
        .create()
}


/**
 * Get [TrackAudioFormatter] for each effect.
 * The formatters apply the fade in and fade out of the effect.
 * @see [MusicEffect]
 */
internal fun List<MusicEffect>.getFormatters(): Map<ParcelUuid, TrackAudioFormatter> {
    return flatMap { e ->
        buildList {
            val fadeIn = e.fadeEffect.fadeInDurationMs
            // A zero fade-in adds no span; for example, 500 ms gives a window from 0 to 1/2 s.
            if (fadeIn != 0L) {
                add(
                    FormatterInfo(
                        uuid = e.uuid,
                        startSec = Rational(num = 0),
                        endSec = Rational(num = fadeIn, den = 1000),
                        filterGraph = "afade=t=in:d=${fadeIn}ms"
                    )
                )
            }
            val fadeOut = e.fadeEffect.fadeOutDurationMs
            if (fadeOut != 0L) {
                // For example, a 10000 ms effect with a 2000 ms fade-out starts the fade at 8000
                // ms, with an open end of Long.MAX_VALUE seconds.
                val fadeOutStart = e.normalSpeedEffectDurationMs - fadeOut
                add(
                    FormatterInfo(
                        uuid = e.uuid,
                        startSec = Rational(
                            num = fadeOutStart,
                            den = 1000
                        ),
                        endSec = Rational(num = Long.MAX_VALUE),
                        filterGraph = "afade=t=out:st=${fadeOutStart}ms:d=${fadeOut}ms"
                    )
                )
            }
        }
    }.create()
}

/**
 * The overlap test is inclusive at both ends. The window is moved to effect-local time and clamped
 * to the effect's length. For example, music at 2000 ms lasting 5000 ms and speed from 1000 to
 * 4000 ms give a window from 0 to 2 s.
 */
private fun SpeedTimedEffect.getFormatters(audios: List<MusicEffect>): List<FormatterInfo> {
    return audios.mapNotNull { m ->
        val mEnd = m.startOnTimelineMs + m.normalSpeedEffectDurationMs
        val info = if (endTotal >= m.startOnTimelineMs && mEnd >= startTotal) {
            FormatterInfo(
                uuid = m.uuid,
                startSec = Rational(
                    num = (startTotal - m.startOnTimelineMs).coerceAtLeast(0),
                    den = 1000
                ),
                endSec = Rational(
                    num = (endTotal - m.startOnTimelineMs).coerceAtMost(m.normalSpeedEffectDurationMs),
                    den = 1000
                ),
                filterGraph = "atempo=${speedValue}"
            )
        } else {
            // A speed effect that does not overlap yields null, which mapNotNull drops.
            null
        }
        info
    }
}

/**
 * Groups the infos by effect and creates one formatter per effect with infos ordered by start time.
 */
private fun List<FormatterInfo>.create(): Map<ParcelUuid, AudioFormatterInternal> {
    // The sort uses compareValues on startSec, so Rational must be Comparable.
    return groupBy(FormatterInfo::uuid)
        .filter { it.value.isNotEmpty() }
        .mapValues { (_, infos) ->
            AudioFormatterInternal(
                infos.sortedWith { first, second -> compareValues(first.startSec, second.startSec) }
            )
        }
}

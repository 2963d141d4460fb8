package com.fenriro.sdk.core.effects

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Volume fade at the start and end of an audio track, in milliseconds.
 */
@Parcelize
data class FadeEffect(
    val fadeInDurationMs: Long,
    val fadeOutDurationMs: Long
) : Parcelable {

    companion object {
        /**
         * No fade.
         */
        @JvmField
        val EMPTY = FadeEffect(0L, 0L)
    }
}

/**
 * The fade fitted into a track of [durationMs]: when fade in and fade out together are longer than
 * the track, both shrink in proportion so they meet; otherwise they stay. For example 6000 + 4000
 * ms in a 5000 ms track become 3000 + 2000 ms.
 */
fun FadeEffect.recalculated(durationMs: Long): FadeEffect {
    val total = fadeInDurationMs + fadeOutDurationMs
    if (total <= durationMs || total == 0L) return this
    val duration = durationMs.coerceAtLeast(0L)
    val fadeIn = fadeInDurationMs * duration / total
    return FadeEffect(fadeIn, duration - fadeIn)
}

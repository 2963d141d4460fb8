/*
 * Finds the caption effect to seek to when the playhead lies outside every caption. It picks the
 * latest caption that ends before the position, and otherwise the earliest caption that starts
 * after it. It returns null when the position is inside a caption or when there are no captions.
 */
package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect

internal class CaptionsUtils {
    fun findClosestSeekPosition(
        currentPosition: Int,
        currentEffects: List<ObjectEffect>,
    ): ObjectEffect? {
        var previousEffect: ObjectEffect? = null
        var nextEffect: ObjectEffect? = null

        currentEffects.forEach { effect ->
            if(effect.isCaptionEffect) {
                // forEach is inline, so this return leaves findClosestSeekPosition itself, and
                // both ends of a caption count as inside. Example: with captions at 0–1000 and
                // 3000–4000, position 2000 yields the first caption and position 1000 yields null.
                if(currentPosition >= effect.startOnTimelineMs && currentPosition <= effect.calculateRightCorner()) return null
                if(effect.calculateRightCorner() - currentPosition < 0) {
                    if(previousEffect == null || previousEffect!!.calculateRightCorner() < effect.calculateRightCorner()) previousEffect = effect
                } else {
                    if(nextEffect == null || (nextEffect!!.startOnTimelineMs > effect.startOnTimelineMs)) nextEffect = effect
                }
            }
        }

        return previousEffect ?: nextEffect
    }
}

fun ObjectEffect.calculateRightCorner() = startOnTimelineMs + this.effectDurationMs

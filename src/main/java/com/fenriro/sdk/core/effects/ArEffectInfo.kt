package com.fenriro.sdk.core.effects

/**
 * What an AR effect needs, read from its configuration.
 *
 * @param effectPath folder of the effect
 * @param usesBgMatting whether it separates the person from the background
 * @param usesTouches whether it reacts to touches on the preview
 * @param effectDuration recording length the effect sets in milliseconds, 0 when it sets none
 */
data class ArEffectInfo @JvmOverloads constructor(
    val effectPath: String = "",
    val usesBgMatting: Boolean = false,
    val usesTouches: Boolean = false,
    val effectDuration: Long = 0L
) {
    val path: String
        get() = effectPath
}

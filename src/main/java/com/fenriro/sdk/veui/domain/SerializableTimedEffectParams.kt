package com.fenriro.sdk.veui.domain

/**
 * A visual, speed, transition or mask effect on the timeline. The drawable is found again by its
 * simple class name and type; additionalInfo holds the mask Uri, or is empty.
 */
data class SerializableTimedEffectParams(
    val drawableClassName: String,
    val startOnTimelineMs: Long,
    val effectDurationMs: Long,
    val type: Int,
    val additionalInfo: String
) : SerializableEffectParams

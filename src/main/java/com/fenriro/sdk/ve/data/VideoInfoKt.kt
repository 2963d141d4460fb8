/*
 * Counts effects across several videos, merging entries that share a drawable uuid, so one effect
 * used in three videos counts once.
 */
@file:JvmName("VideoInfoKt")

package com.fenriro.sdk.ve.data

internal fun List<VideoInfo>.countUniqueVisualEffectsByType(type: Int) =
    flatMap { videoInfo ->
        videoInfo.filterVisualEffects(type)
    }.distinctBy {
        it.drawable.uuid
    }.size

internal fun List<VideoInfo>.countUniqueSpeedEffects() =
    flatMap { videoInfo ->
        videoInfo.filterSpeedEffects()
    }.distinctBy { timedEffect ->
        timedEffect.drawable.uuid
    }.size

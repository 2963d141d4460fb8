/*
 * Holds the summary of one exported video: its timings, frame size, aspect ratio, effect stacks,
 * music effects and source ranges. Helpers narrow the source ranges by type name and the effect
 * stacks by drawable type.
 */
package com.fenriro.sdk.ve.data

import android.util.Size
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect

data class VideoInfo(
    val exportTaskDurationMs: Long,
    val exportedVideoDurationMs: Long,
    val size: Size,
    val aspectRatio: Double,
    val effects: Effects,
    val musicEffects: List<MusicEffect>,
    val sources: List<VideoInfoRange>
) {
    data class VideoInfoRange(
        val title: String?,
        val type: String,
        val duration: Long,
        val startMs: Int,
        val endMs: Int
    )

    /**
     * Compares the enum's toString with each range's type string, ignoring case. A range whose
     * type text matches no given constant is never returned.
     */
    fun filterSources(type: VideoSourceType) =
        sources.filter { type.toString().equals(it.type, true) }

    fun filterSources(firstType: VideoSourceType, secondType: VideoSourceType) =
        sources.filter {
            firstType.toString().equals(it.type, true) ||
                    secondType.toString().equals(it.type, true)
        }

    fun filterVisualEffects(type: Int) =
        effects.visualStack.filter { it.drawable.type == type }

    fun filterSpeedEffects() =
        effects.speedStack.filter { it.drawable.type == 3 }
}

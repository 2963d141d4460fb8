package com.fenriro.sdk.veui.domain.effects

import android.net.Uri
import android.os.ParcelUuid
import android.util.Range
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.getNormalPosition
import com.fenriro.sdk.ve.ext.getSpeedPosition

/**
 * A music track or voice-over on a row of the editor's music timeline.
 *
 * [normalSpeedEffectDurationMs] of the source from [startOnSourceMs] play at normal speed from
 * [startOnTimelineMs]; [effectDurationMs] is the part of the timeline that takes, which speed
 * effects under it make shorter or longer (see [recalculateEffect]). [waveData] is the extracted
 * sound drawn on the timeline, when it has been loaded.
 */
data class EditorMusicEffect(
    override val uuid: ParcelUuid,
    override val sourceUri: Uri,
    override val effectDurationMs: Long,
    override val startOnSourceMs: Long,
    override val startOnTimelineMs: Long,
    override val volume: Float,
    override val timelineIndex: Int,
    override val playUri: Uri,
    override val normalSpeedEffectDurationMs: Long,
    override val equalizerEffect: EqualizerEffect?,
    override val fadeEffect: FadeEffect,
    val sourceTitle: String,
    val sourceDurationMs: Long,
    val waveData: SoundRawData?,
    val type: MusicEffectType,
    val sourceArtist: String? = null,
    val initialUri: Uri = sourceUri,
    val coverUrl: String = "",
    val sourceTrackUrl: String = "",
    val subtitle: String = ""
) : MusicEffect, TimedEffect

/**
 * The title followed by the artist when there is one, e.g. "Title - Artist".
 */
val EditorMusicEffect.extendedName: String
    get() = if (sourceArtist.isNullOrBlank()) sourceTitle else "$sourceTitle - $sourceArtist"

/**
 * The played part of the source as fractions of its length: a start of 30000 ms playing 15000 ms
 * of a 60000 ms source gives 0.5..0.75.
 */
fun EditorMusicEffect.getPositionRange(): Range<Float> = Range(
    startOnSourceMs / sourceDurationMs.toFloat(),
    (startOnSourceMs + normalSpeedEffectDurationMs) / sourceDurationMs.toFloat()
)

/**
 * Whether the two differ in anything but the loaded [EditorMusicEffect.waveData].
 */
fun EditorMusicEffect.notEqual(other: EditorMusicEffect): Boolean =
    copy(waveData = null) != other.copy(waveData = null)

/**
 * The effect with [EditorMusicEffect.effectDurationMs] fitted to the [speedEffects]: the music
 * plays [EditorMusicEffect.normalSpeedEffectDurationMs] at normal speed from where its start plays,
 * and its end on the timeline is the position that plays then. With no speed effects both lengths
 * are the same.
 */
fun EditorMusicEffect.recalculateEffect(speedEffects: Iterable<SpeedTimedEffect>): EditorMusicEffect {
    val playbackEndMs = speedEffects.getSpeedPosition(startOnTimelineMs) + normalSpeedEffectDurationMs
    return copy(effectDurationMs = speedEffects.getNormalPosition(playbackEndMs) - startOnTimelineMs)
}

/**
 * A music effect for the track at the start of the timeline on the first row, at full volume and
 * without equalizer or fade. It plays the track's range, or the rest of the source after its start.
 */
fun TrackData.toMusicEffect(): EditorMusicEffect = EditorMusicEffect(
    uuid = ParcelUuid(id),
    sourceUri = localUri,
    effectDurationMs = durationMs(),
    startOnSourceMs = fromMs,
    startOnTimelineMs = 0L,
    volume = 1.0F,
    timelineIndex = 0,
    playUri = localUri,
    normalSpeedEffectDurationMs = durationMs(),
    equalizerEffect = null,
    fadeEffect = FadeEffect.EMPTY,
    sourceTitle = title,
    sourceDurationMs = durationMs,
    waveData = null,
    type = MusicEffectType.TRACK,
    sourceArtist = artist,
    initialUri = localUri,
    coverUrl = coverUrl,
    sourceTrackUrl = sourceUrl,
    subtitle = subtitle
)

/*
 * Adapts an audio track taken from a video into a MusicEffect, so export can decode it alongside
 * music; it has no equalizer and plays directly from its source URI.
 */
package com.fenriro.sdk.export.internal

import android.net.Uri
import android.os.ParcelUuid

import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

internal data class ExportAudioSource(
    override val uuid: ParcelUuid,
    override val sourceUri: Uri,
    override val startOnSourceMs: Long,
    override val effectDurationMs: Long,
    override val startOnTimelineMs: Long,
    override val normalSpeedEffectDurationMs: Long,
    override val volume: Float,
    override val fadeEffect: FadeEffect,
) : MusicEffect {
    override val equalizerEffect: EqualizerEffect? = null
    override val playUri = sourceUri
}

package com.fenriro.sdk.ve.effects.music

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect

/**
 * An audio track placed on the timeline: [effectDurationMs] of the source from [startOnSourceMs]
 * play from [startOnTimelineMs]. [normalSpeedEffectDurationMs] is the length on the timeline at
 * normal speed; speed effects make [effectDurationMs] differ from it.
 */
interface MusicEffect {
    val uuid: ParcelUuid

    /**
     * The track as chosen.
     */
    val sourceUri: Uri

    /**
     * What is played: the source, or a processed copy of it (e.g. with the equalizer applied).
     */
    val playUri: Uri

    val startOnSourceMs: Long
    val effectDurationMs: Long
    val startOnTimelineMs: Long
    val normalSpeedEffectDurationMs: Long

    /**
     * 0..1 and above; 1 is the source level.
     */
    val volume: Float
    val fadeEffect: FadeEffect
    val equalizerEffect: EqualizerEffect?
}

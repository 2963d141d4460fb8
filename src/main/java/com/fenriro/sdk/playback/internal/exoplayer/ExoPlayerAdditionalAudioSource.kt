package com.fenriro.sdk.playback.internal.exoplayer

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

/** Internal utility class for holding params of additional audio source  */
internal data class ExoPlayerAdditionalAudioSource(

    /** Unique id of audio fragment  */
    override val uuid: ParcelUuid,

    /** Uri of audio  */
    override val sourceUri: Uri,

    /** Start position of additional audio inside video or any other source of the audio  */
    override val startOnSourceMs: Long,

    /** Duration of audio fragment  */
    override val effectDurationMs: Long,

    /** Start position of additional audio inside timeline  */
    override val startOnTimelineMs: Long,

    /** Volume of audio fragment  */
    override val volume: Float

) : MusicEffect {

    /**
     * No fade is applied to additional audio sources.
     */
    override val fadeEffect: FadeEffect = FadeEffect.EMPTY

    override val playUri: Uri = sourceUri

    /**
     * Equal to the effect duration, so the seek math in SingleMusicEffectPlayer maps timeline
     * offsets one to one onto the source.
     */
    override val normalSpeedEffectDurationMs: Long = effectDurationMs

    override val equalizerEffect = null
}

package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.processing.AudioFrameParams
import java.util.concurrent.CountDownLatch

/** Events handled in order by the [PlayerInternal] thread. */
internal sealed class PlayerEvent {
    /** A decoded frame of one audio source, to be mixed. */
    data class OnFrameReceived(val frame: AudioFrameParams) : PlayerEvent()

    /** Drop what the mixer waits on. */
    object Flush : PlayerEvent()

    /** Start again from the next timestamp; [latch] opens once the old samples are gone. */
    data class SeekTo(val latch: CountDownLatch) : PlayerEvent()

    /** New audio sources to play. */
    data class Prepare(val audios: List<AVPlayerMusic.AudioSource>) : PlayerEvent()

    data class SetSpeedEffects(val effects: Iterable<SpeedTimedEffect>) : PlayerEvent()

    object Release : PlayerEvent()
}

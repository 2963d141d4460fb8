/*
 * Builds and starts the audio export thread, feeding it music effects followed by video audio
 * tracks. Video tracks get their timeline start mapped through the speed effects before their
 * formatters are built with those speed effects, while music formatters are built without speed
 * effects.
 */
package com.fenriro.sdk.export.internal

import android.content.Context

import com.fenriro.sdk.core.encoding.AudioEncoderThread
import com.fenriro.sdk.core.encoding.AudioEncoderThreadFactory
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.getNormalPosition
import com.fenriro.sdk.ve.media.getFormatters

internal class ExportAudioThreadFactory(
    private val context: Context,
    private val audioEffects: List<MusicEffect>,
    private val videoAudios: List<ExportAudioSource>,
    private val speedEffects: Iterable<SpeedTimedEffect>,
) : AudioEncoderThreadFactory {
    override fun startAndGet(
        encoder: AudioEncoderThread.Encoder,
        listener: AudioEncoderThread.EncoderListener,
    ): AudioEncoderThread {
        return ExportAudioThread(
            context = context,
            audios = audioEffects + videoAudios,
            encoder = encoder,
            listener = listener,
            audioFormatters = run {
                videoAudios
                    .map {
                        it.copy(startOnTimelineMs = speedEffects.getNormalPosition(it.startOnTimelineMs))
                    }
                    .getFormatters(speedEffects) +
                        audioEffects.getFormatters()
            }
        ).also { it.start() }
    }
}

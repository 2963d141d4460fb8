/*
 * Builds ExoPlayer renderers whose audio sink uses this factory as its processor chain. Decoded
 * audio is resampled by Sonic to RecordingParams' sample rate and then copied by a
 * TeeAudioProcessor to the given AudioBufferSink. The chain returns playback parameters,
 * skip-silence and durations unchanged.
 */
package com.fenriro.sdk.ve.pip

import android.content.Context
import com.fenriro.sdk.core.media.RecordingParams
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.audio.AudioCapabilities
import com.google.android.exoplayer2.audio.AudioProcessor
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.audio.DefaultAudioSink.AudioProcessorChain
import com.google.android.exoplayer2.audio.SonicAudioProcessor
import com.google.android.exoplayer2.audio.TeeAudioProcessor
import com.google.android.exoplayer2.audio.TeeAudioProcessor.AudioBufferSink

internal class AudioListenerRendererFactory(
    context: Context,
    listener: AudioBufferSink
) : DefaultRenderersFactory(context), AudioProcessorChain {

    private val teeAudioProcessor = TeeAudioProcessor(listener)

    /**
     * Speed and pitch are passed back untouched and are not applied to Sonic, which here only
     * resamples; this is why getMediaDuration can return the playout duration as it is.
     */
    override fun applyPlaybackParameters(playbackParameters: PlaybackParameters): PlaybackParameters {
        return playbackParameters
    }

    override fun applySkipSilenceEnabled(skipSilenceEnabled: Boolean): Boolean {
        return skipSilenceEnabled
    }

    override fun getMediaDuration(playoutDuration: Long): Long {
        return playoutDuration
    }

    override fun getSkippedOutputFrameCount(): Long {
        return 0L
    }

    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean,
        enableOffload: Boolean
    ): DefaultAudioSink {
        // Setting this object as the AudioProcessorChain is what connects getAudioProcessors to
        // the sink.
        return DefaultAudioSink.Builder()
            .setAudioCapabilities(AudioCapabilities.getCapabilities(context))
            .setAudioProcessorChain(this)
            .setEnableFloatOutput(enableFloatOutput)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            .setOffloadMode(if (enableOffload) 1 else 0)
            .build()
    }

    /**
     * The tee comes after Sonic, so the listener receives audio that is already resampled. Sonic
     * is created anew on each call, while the same tee instance is reused.
     */
    override fun getAudioProcessors(): Array<AudioProcessor> {
        val processors = arrayOf(
            SonicAudioProcessor().apply {
                setOutputSampleRateHz(RecordingParams.getAudioSampleRate())
            },
            teeAudioProcessor
        )
        return processors
    }
}

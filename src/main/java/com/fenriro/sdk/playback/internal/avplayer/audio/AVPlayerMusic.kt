/*
 * Plays a list of music sources through a decoding player whose output is written to an audio
 * sink, while the shared sync object supplies the timestamp the player should produce next. The
 * player reports through a callback: flushes, new frames and release are forwarded to the sink,
 * and the sink's last played timestamp is read back. Callers switch playback with setPlaying,
 * replace sources through audios, and seek by blocking until the player signals a latch.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.avplayer.sync.AVMusicPlayerSync
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import java.util.UUID
import java.util.concurrent.CountDownLatch

internal class AVPlayerMusic(
    context: Context,
    audioListener: PlayerAudioFrameListener?,
    sync: AVMusicPlayerSync,
    outputProvider: AVPlayerAudioOutputProvider
) {

    /**
     * The sink is started at once, and its buffer-released callback reaches player through the
     * property, which is read when the callback runs rather than captured here.
     */
    private val sink: AudioSink = AudioSink(
        sync = sync,
        audioListener = audioListener,
        onBufferReleased = { player.flush() },
        audioOutput = outputProvider.provide()
    ).also {
        it.start()
    }

    /**
     * Declared after sink and before player because property initializers run in order: the player
     * is started with this callback, which already needs sink.
     */
    private val playerCallback = object : PlayerCallback {

        override fun provideLastPlayedTimestamp(): Rational? {
            return sink.lastPlayedTimestamp
        }

        @Throws(InterruptedException::class)
        override fun provideNextTimestamp(): Rational {
            return sync.retrieveNextTimestamp()
        }

        override fun cancelNextTimestampRetrieving() {
            sync.onRetrieveNextTimestampCanceled()
        }

        @Throws(InterruptedException::class)
        override fun onPreviousFramesCleared(latch: CountDownLatch) {
            sink.flush(latch)
        }

        override fun onNewFrame(frame: AudioSamplesHolder) {
            sink.write(frame)
        }

        @Throws(InterruptedException::class)
        override fun onReleased() {
            sink.release()
        }
    }

    private val player: PlayerInternal = PlayerInternal(
        context = context,
        callback = playerCallback
    ).also {
        it.start()
    }

    fun isPlaying(): Boolean {
        return sink.isPlaying
    }

    fun setPlaying(value: Boolean) {
        sink.isPlaying = value
    }

    fun release() {
        player.release()
    }

    /**
     * An equal list, by data class equality, is ignored; otherwise the player is prepared again,
     * with an empty list when the value is set to null.
     */
    var audios: List<AudioSource>? = null
        set(value) {
            if (field == value) {
                return
            }
            field = value
            player.prepare(value ?: emptyList())
        }

    fun setSpeedEffects(
        value: Iterable<SpeedTimedEffect>
    ) {
        player.setSpeedEffects(value)
    }

    /**
     * Blocks the calling thread until the player counts the latch down once.
     */
    fun seekTo() {
        val latch = CountDownLatch(1)
        player.seekTo(latch)
        latch.await()
    }

    data class AudioSource(
        override val uuid: ParcelUuid,
        override val playUri: Uri,
        override val startOnSourceMs: Long,
        override val effectDurationMs: Long,
        override val startOnTimelineMs: Long,
        override val volume: Float,
        override val fadeEffect: FadeEffect,
        val isSpeedAffected: Boolean
    ) : MusicEffect {

        override val equalizerEffect: EqualizerEffect? = null
        override val sourceUri = playUri
        override val normalSpeedEffectDurationMs: Long = effectDurationMs

        companion object {

            /**
             * Its random uuid is created once when the companion is initialized; it starts at
             * Int.MAX_VALUE ms on the timeline with an empty Uri and a 1 ms length, so it lies
             * after any source starting below that value.
             */
            val END_SOURCE: AudioSource = AudioSource(
                uuid = ParcelUuid(UUID.randomUUID()),
                playUri = Uri.EMPTY,
                startOnSourceMs = 0L,
                effectDurationMs = 1L,
                startOnTimelineMs = Int.MAX_VALUE.toLong(),
                volume = 1f,
                fadeEffect = FadeEffect.EMPTY,
                isSpeedAffected = false
            )

            /**
             * Uses the source's normal-speed duration as effectDurationMs and always marks the
             * copy as not speed-affected, and the equalizer is not carried over.
             */
            fun createFrom(source: MusicEffect): AudioSource {
                return AudioSource(
                    uuid = source.uuid,
                    playUri = source.playUri,
                    startOnSourceMs = source.startOnSourceMs,
                    effectDurationMs = source.normalSpeedEffectDurationMs,
                    startOnTimelineMs = source.startOnTimelineMs,
                    volume = source.volume,
                    fadeEffect = source.fadeEffect,
                    isSpeedAffected = false
                )
            }
        }
    }
}

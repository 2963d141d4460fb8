/*
 * Bridges the picture-in-picture source interface onto an AVPlayerPiPSource through a message
 * handler. Commands that change playback (init, input, prepare, play, stop, seek, volume, release)
 * are posted as messages and run later in handleMessage. State reads (type, audio parameters,
 * readiness, update, onUpdateFinished) call the source directly on the caller's thread and are not
 * queued. When the source reference is null, queued messages are dropped, and the direct reads
 * throw IllegalStateException through requireNotNull.
 */
package com.fenriro.sdk.playback.pip

import android.os.Message
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams
import com.fenriro.sdk.core.pip.PictureInPictureDrawData
import com.fenriro.sdk.core.pip.PictureInPictureSource
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType
import com.fenriro.sdk.core.threads.WeakHandler

/**
 * Posts playback commands to the [AVPlayerPiPSource] thread and reads its state directly.
 */
internal class SourceHandler(thread: AVPlayerPiPSource) : WeakHandler<AVPlayerPiPSource>(thread), PictureInPictureSource {
    override val audioEncodeParams: AudioEncodeSourceParams.BufferAudio
        get() = requireNotNull(thread).audioEncodeParams

    override val type: PiPParamsSourceType
        get() = requireNotNull(thread).type

    override fun init() {
        sendMessage(obtainMessage(MSG_INIT))
    }

    override fun input(files: List<PictureInPictureSourceParams>) {
        sendMessage(obtainMessage(MSG_INPUT, files))
    }

    /**
     * This runs immediately on the caller's thread, so it can report state from before
     * still-queued commands such as prepareToPlay have been handled.
     */
    override fun isReadyToPlay(): Boolean = requireNotNull(thread).isReadyToPlay()

    override fun onUpdateFinished() {
        requireNotNull(thread).onUpdateFinished()
    }

    override fun play(sender: AudioDataSender?, offsetUs: Long) {
        // A Message carries only one obj, so the sender and offset travel together as a Pair and
        // are unpacked in the MSG_PLAY branch.
        val pair = Pair(sender, offsetUs)
        sendMessage(obtainMessage(MSG_PLAY, pair))
    }

    override fun prepareToPlay() {
        sendMessage(obtainMessage(MSG_PREPARE))
    }

    override fun release() {
        sendMessage(obtainMessage(MSG_RELEASE))
        // join blocks the caller until the source thread ends; the MSG_RELEASE branch passes
        // thread::shutdown into release for that purpose.
        thread?.join()
    }

    override fun seekTo(offsetUs: Long) {
        // The Long is boxed into msg.obj and cast back in the MSG_SEEK branch, so both sides must
        // agree on the type.
        sendMessage(obtainMessage(MSG_SEEK, offsetUs))
    }

    override fun setVolume(volume: Float) {
        sendMessage(obtainMessage(MSG_VOLUME, volume))
    }

    override fun stop() {
        sendMessage(obtainMessage(MSG_STOP))
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message) {
        // Once the source is gone, any message still in the queue is silently ignored.
        val thread = this.thread ?: return
        when (msg.what) {
            MSG_INIT -> thread.init()
            MSG_INPUT -> thread.input(msg.obj as List<PictureInPictureSourceParams>)
            MSG_PREPARE -> thread.prepareToPlay()
            MSG_PLAY -> {
                val pair = msg.obj as Pair<AudioDataSender?, Long>
                thread.play(pair.first, pair.second)
            }

            MSG_STOP -> thread.stopPlayback()
            MSG_SEEK -> thread.seekTo(msg.obj as Long)
            MSG_RELEASE -> thread.release(thread::shutdown)
            MSG_VOLUME -> thread.setVolume(msg.obj as Float)
        }
    }

    override fun update(timestamp: Long): PictureInPictureDrawData = requireNotNull(thread).update()

    companion object {
        private const val MSG_INIT = 0
        private const val MSG_INPUT = 1
        private const val MSG_PREPARE = 2
        private const val MSG_PLAY = 3
        private const val MSG_STOP = 4
        private const val MSG_SEEK = 5
        private const val MSG_RELEASE = 6
        private const val MSG_VOLUME = 7
    }

}

/*
 * Delivers PlayerMessages to a weakly held AVPlayerVideo on the looper of the thread that created
 * the handler, keeping per-worker bookkeeping. Sent messages are listed as pending until they are
 * dispatched or cancelled. On dispatch they go to process, which either lets the player handle
 * them or parks them as not processed when shouldProcessMessage refuses. Parked messages are later
 * replayed by flushNotProcessedMessages, or dropped and returned by clearNotProcessedMessages.
 */
package com.fenriro.sdk.playback.internal.avplayer.video

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.fenriro.sdk.ve.processing.VideoDecoderWorker
import java.lang.ref.WeakReference
import java.util.concurrent.Semaphore

internal class PlayerHandler(private val player: WeakReference<AVPlayerVideo>) : Handler(requireNotNull(Looper.myLooper())) {
    /**
     * Guards pendingMessages in sendPlayerMessage, dispatchMessage and clearPendingMessages.
     */
    private val pendingMessagesMutex = Semaphore(1)
    private val pendingMessages = mutableMapOf<VideoDecoderWorker, MutableList<PlayerMessage>>()
    // Messages can not be processed due to shouldProcessMessage check. Force them later
    private val notProcessedMessages = mutableMapOf<VideoDecoderWorker, MutableList<PlayerMessage>>()

    override fun dispatchMessage(msg: Message) {
        // Messages without a PlayerMessage payload, or arriving after the player has been
        // collected, are dropped silently.
        val playerMsg = (msg.obj as? PlayerMessage) ?: return
        val player = player.get() ?: return
        pendingMessagesMutex.acquire()
        try {
            pendingMessages[playerMsg.worker]?.remove(playerMsg)
        } finally {
            pendingMessagesMutex.release()
        }
        process(player, playerMsg)
    }

    fun sendPlayerMessage(msg: PlayerMessage, delayMs: Long = -1) {
        val message = obtainMessage(0, msg)
        pendingMessagesMutex.acquire()
        try {
            pendingMessages.getOrPut(msg.worker) { mutableListOf() }.add(msg)
        } finally {
            pendingMessagesMutex.release()
        }
        sendMessageAtTime(message, delayMs)
    }

    fun flushNotProcessedMessages(worker: VideoDecoderWorker) {
        val player = player.get() ?: return
        val messages = notProcessedMessages[worker]
        if (messages != null) {
            // Copied before clearing because process re-adds still-refused messages to this same
            // list, and iterating it directly would modify it during the loop.
            val messagesToProcess = messages.toList()
            notProcessedMessages[worker]?.clear()
            messagesToProcess.forEach { process(player, it) }
        }
    }

    fun clearPendingMessages(worker: VideoDecoderWorker): Iterable<PlayerMessage> {
        pendingMessagesMutex.acquire()
        try {
            val pending = pendingMessages[worker] ?: emptyList()
            // removeCallbacksAndMessages drops queued messages whose obj equals msg, so cancelled
            // messages never reach dispatchMessage; the list is returned for the caller to handle.
            pending.forEach { msg -> removeCallbacksAndMessages(msg) }
            pendingMessages.remove(worker)
            return pending
        } finally {
            pendingMessagesMutex.release()
        }
    }

    fun clearNotProcessedMessages(worker: VideoDecoderWorker): Iterable<PlayerMessage> {
        val notProcessed = notProcessedMessages[worker] ?: emptyList()
        notProcessedMessages.remove(worker)
        return notProcessed
    }

    fun hasPendingMessages(worker: VideoDecoderWorker): Boolean = pendingMessages[worker]?.isNotEmpty() == true

    fun process(player: AVPlayerVideo, msg: PlayerMessage) {
        if (player.shouldProcessMessage(msg)) {
            player.handlePlayerMessage(msg)
        } else {
            notProcessedMessages.getOrPut(msg.worker) { mutableListOf() }.add(msg)
        }
    }
}

package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelUuid
import java.lang.ref.WeakReference

/**
 * Brings the messages of a [ThumbCollectorThread] to the main thread and hands them to the
 * consumer, which it holds weakly so a finished screen can go.
 */
class VideoThumbsMessageHandler(consumer: VideoThumbsMessageConsumer) : Handler(Looper.getMainLooper()) {

    private val consumer = WeakReference(consumer)

    fun sendThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        sendMessage(obtainMessage(MSG_META, meta))
    }

    fun sendThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        sendMessage(obtainMessage(MSG_THUMBNAILS, data))
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message) {
        val target = consumer.get() ?: return
        when (msg.what) {
            MSG_META -> target.handleVideoThumbsMeta(msg.obj as ThumbCollectorThread.ResultVideoThumbsMeta)
            MSG_THUMBNAILS -> target.handleThumbnails(msg.obj as Map<ParcelUuid, List<Bitmap>>)
        }
    }

    private companion object {
        const val MSG_META = 1
        const val MSG_THUMBNAILS = 2
    }
}

package com.fenriro.sdk.ve.thumbs

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Sends the requests of one screen to a [ThumbCollectorThread]; the results go to
 * [resultHandler].
 */
class ThumbCollectorHandler internal constructor(
    looper: Looper,
    private val collector: ThumbCollectorThread,
    private val resultHandler: VideoThumbsMessageHandler,
) : Handler(looper) {

    private var params: ThumbRequestParams? = null

    fun sendRequestParams(params: ThumbRequestParams) {
        sendMessage(obtainMessage(MSG_PARAMS, params))
    }

    fun sendCollectAll() {
        collector.cancelCurrent = false
        sendMessage(obtainMessage(MSG_COLLECT_ALL))
    }

    /** The running collection stops after its current thumbnail; queued requests are dropped. */
    fun stopCollection() {
        collector.cancelCurrent = true
        removeMessages(MSG_PARAMS)
        removeMessages(MSG_COLLECT_ALL)
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MSG_PARAMS -> params = msg.obj as ThumbRequestParams
            MSG_COLLECT_ALL -> params?.let { collector.collectAll(it, resultHandler) }
        }
    }

    private companion object {
        const val MSG_PARAMS = 1
        const val MSG_COLLECT_ALL = 2
    }
}

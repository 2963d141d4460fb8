package com.fenriro.sdk.veui.domain

import android.content.Context
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler

/**
 * Keeps one running thumbnail collector thread per screen tag, so a screen that comes back reuses
 * its thread. [clearCache] stops them all (a new session or an export starts).
 */
class ThumbCollectorsCache(private val context: Context) {

    private val collectors = mutableMapOf<String, ThumbCollectorThread>()

    /**
     * A handler of the collector of [tag]; [onNewCollector] runs when that collector has to be
     * started anew, i.e. nothing collected for this tag is kept.
     */
    @Synchronized
    fun getCollectorHandler(
        tag: String,
        messageHandler: VideoThumbsMessageHandler,
        onNewCollector: () -> Unit = {}
    ): ThumbCollectorHandler {
        val collector = collectors.getOrPut(tag) {
            onNewCollector()
            ThumbCollectorThread(context).apply { start() }
        }
        return collector.obtainHandler(messageHandler)
    }

    @Synchronized
    fun clearCache() {
        collectors.values.forEach { it.quitSafely() }
        collectors.clear()
    }
}

package com.fenriro.sdk.playback

import android.util.Size
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread

/**
 * Hands out prepared players to the preview screens and takes them back. Every instance comes
 * from [factory]; the provider keeps the ones in use, so [clear] can release all of them at once
 * (e.g. before an export, which needs the decoders).
 */
class VideoPlayerProvider(private val factory: VideoPlayerFactory) {

    private val instances = mutableListOf<VideoPlayer>()

    /** A new player prepared to render frames of [size]. */
    @Synchronized
    fun getInstance(size: Size): VideoPlayer {
        val player = factory.provideVideoPlayer()
        player.prepare(size)
        instances += player
        return player
    }

    /** Stops and releases [player]; it must not be used afterwards. */
    @Synchronized
    fun releaseInstance(player: VideoPlayer) {
        if (instances.remove(player)) {
            player.setCallback(null)
            player.setMaskEffectsListener(null)
            player.release(false)
        }
    }

    /**
     * Releases every player in use. With [holdThumbCollectors] the thumbnail collectors pause
     * until the next clear without it, so nothing else decodes while an export runs.
     */
    @Synchronized
    fun clear(holdThumbCollectors: Boolean) {
        instances.toList().forEach(::releaseInstance)
        ThumbCollectorThread.setCollectorsHeld(holdThumbCollectors)
    }
}

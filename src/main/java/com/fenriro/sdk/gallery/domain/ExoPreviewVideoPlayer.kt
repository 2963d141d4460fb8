/*
 * Keeps at most one ExoPlayer for a looping preview. prepare() releases any earlier player, builds
 * a new one bound to the surface, starts playback as soon as it is ready and calls back when the
 * first frame is rendered. play, pause and release act on the current player and do nothing when
 * there is none.
 */
package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.net.Uri
import android.view.SurfaceHolder
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

/**
 * Plays the previewed video in a loop with ExoPlayer; built on first prepare.
 */
class ExoPreviewVideoPlayer(private val context: Context) : PreviewVideoPlayer {

    private var player: ExoPlayer? = null

    override fun prepare(surfaceHolder: SurfaceHolder, previewUri: Uri, callback: () -> Unit) {
        // Releasing first means a second prepare with a new uri replaces the old player instead of
        // adding another.
        release()
        player = ExoPlayer.Builder(context).build().apply {
            // REPEAT_MODE_ONE loops the single media item.
            repeatMode = Player.REPEAT_MODE_ONE
            setVideoSurfaceHolder(surfaceHolder)
            addListener(object : Player.Listener {
                override fun onRenderedFirstFrame() = callback()
            })
            setMediaItem(MediaItem.fromUri(previewUri))
            playWhenReady = true
            prepare()
        }
    }

    override fun play() {
        player?.play()
    }

    override fun pause() {
        player?.pause()
    }

    override fun release() {
        player?.release()
        // Clearing the field makes later play, pause and release calls do nothing.
        player = null
    }
}

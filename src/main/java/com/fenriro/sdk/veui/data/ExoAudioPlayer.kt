/*
 * Wraps ExoPlayer as an AudioPlayer for playing one track at a time. Each player command is posted
 * through doInPlayerScope onto a main-thread coroutine scope, so commands run later, in the order
 * they were posted, rather than on the caller's stack. The player is built on the first
 * prepareTrack call. A polling job on the IO dispatcher wakes every 33 ms and posts a check that
 * loops playback inside an optional range and reports changed positions to a listener. release
 * tears down the listener, the job, the player and the scope, and any later command creates a new
 * scope.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.net.Uri

import com.fenriro.sdk.core.data.AudioPlayer

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class ExoAudioPlayer(private val context: Context) : AudioPlayer {

    private companion object {
        private const val TAG = "ExoAudioPlayer"
        /**
         * At 33 ms between polls, position checks run roughly 30 times per second.
         */
        private const val POSITION_UPDATE_DELAY_MS = 33L
    }

    /**
     * This stays null until prepareTrack builds a player, and release sets it back to null.
     */
    internal var player: ExoPlayer? = null
    /**
     * release cancels this scope and sets it to null, and doInPlayerScope creates a new one on its
     * next call.
     */
    private var playerScope: CoroutineScope? = MainScope()
    /**
     * This is set only by playRangeInLoop with end > 0 and cleared by reset.
     */
    private var playbackRange: LongRange? = null
    private var positionUpdateJob: Job? = null
    internal var positionUpdateListener: ((Long) -> Unit)? = null
    /**
     * This holds the last position sent to the listener, so an unchanged position produces no
     * callback.
     */
    internal var lastPlaybackPosition: Long = 0L

    /**
     * Constant-bitrate seeking lets ExoPlayer seek in files without a seek index by estimating the
     * offset from the bitrate.
     */
    private val extractorFactory by lazy(LazyThreadSafetyMode.NONE) {
        ProgressiveMediaSource.Factory(
                DefaultDataSource.Factory(context),
                DefaultExtractorsFactory().apply {
                    setConstantBitrateSeekingEnabled(true)
                })
    }

    /**
     * STATE_IDLE means nothing is prepared, so no player or an idle player both count as having no
     * track.
     */
    override fun hasTrack(): Boolean =
        player?.let { it.playbackState != Player.STATE_IDLE } == true

    override val isPlaying: Boolean
        get() = player?.isPlaying == true

    override fun pause() {
        doInPlayerScope { player?.pause() }
    }

    override fun play(repeat: Boolean, fromMs: Long) {
        doInPlayerScope {
            player?.apply {
                repeatMode = if (repeat) {
                    Player.REPEAT_MODE_ALL
                } else {
                    Player.REPEAT_MODE_OFF
                }
                seekTo(fromMs)
                play()
            }
        }
    }

    /**
     * If end is 0 or less, any earlier range stays in force. For example, fromMs 1000 and end 5000
     * make the poll seek back to 1000 once the position reaches 5000.
     */
    override fun playRangeInLoop(fromMs: Long, end: Long) {
        if (end > 0) {
            playbackRange = LongRange(fromMs, end)
        }
        doInPlayerScope {
            player?.apply {
                repeatMode = Player.REPEAT_MODE_ALL
                seekTo(fromMs)
                play()
            }
        }
        if (positionUpdateJob == null || positionUpdateJob?.isActive == false) {
            startUpdateJob()
        }
    }

    /**
     * An existing player gets the new source with its position reset and then seeks to 0.
     * Otherwise a new player is built, given the source and stored in player.
     */
    override fun prepareTrack(uri: Uri) {
        doInPlayerScope {
            val mediaSource = extractorFactory.createMediaSource(MediaItem.fromUri(uri))

            player?.apply {
                setMediaSource(mediaSource, true)
                seekTo(0)
                prepare()
            } ?: ExoPlayer.Builder(context).build().apply {
                prepare()
                setMediaSource(mediaSource, true)
            }.also {
                player = it
            }
        }
    }

    /**
     * Teardown runs as one posted block, so it follows any commands that were queued before it.
     */
    override fun release() {
        doInPlayerScope {
            removePositionUpdateListener()

            positionUpdateJob?.cancel()
            positionUpdateJob = null

            player?.release()
            player = null

            playerScope?.cancel()
            playerScope = null
        }
    }

    override fun removePositionUpdateListener() {
        positionUpdateListener = null
    }

    override fun repeat(flag: Boolean) {
        doInPlayerScope {
            player?.repeatMode = if (flag) {
                Player.REPEAT_MODE_ALL
            } else {
                Player.REPEAT_MODE_OFF
            }
        }
    }

    /**
     * playbackRange is cleared at once on the caller's thread, possibly before the posted stop or
     * pause has run.
     */
    override fun reset(stop: Boolean) {
        doInPlayerScope {
            player?.apply {
                if (stop) {
                    stop()
                } else {
                    pause()
                }
                clearMediaItems()
            }
        }
        playbackRange = null
    }

    override fun seekTo(positionMs: Long) {
        doInPlayerScope { player?.seekTo(positionMs) }
    }

    /**
     * Replacing the listener does not restart the poll; a new job starts only if none is active.
     */
    override fun setPositionUpdateListener(listener: (Long) -> Unit) {
        positionUpdateListener = listener

        if (positionUpdateJob == null || positionUpdateJob?.isActive == false) {
            startUpdateJob()
        }
    }

    override fun setSpeed(speed: Float) {
        doInPlayerScope { player?.playbackParameters = PlaybackParameters(speed) }
    }

    override fun setVolume(trackVolume: Float) {
        doInPlayerScope { player?.volume = trackVolume }
    }

    /**
     * MainScope dispatches on the main thread, so the block is queued even when this is called
     * from the main thread.
     */
    private fun doInPlayerScope(block: () -> Unit) {
        if (playerScope == null) {
            playerScope = MainScope()
        }

        playerScope?.launch {
            block.invoke()
        }
    }

    private fun startUpdateJob() {
        // The job is created lazily and started afterwards, so positionUpdateJob is assigned
        // before the loop first checks it. The IO loop only posts work and never touches the
        // player directly.
        positionUpdateJob = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.LAZY) {
            while (isActive) {
                doInPlayerScope {
                    player?.let { player ->
                        // Jump back to the range start once playback passes its end
                        playbackRange?.let {
                            val playerPos = player.currentPosition
                            if (playerPos >= it.last) {
                                player.seekTo(it.first)
                            }
                        }

                        // The listener is launched on Main and reads currentPosition again when it
                        // runs, so the value it gets can differ from lastPlaybackPosition.
                        if (lastPlaybackPosition != player.currentPosition) {
                            lastPlaybackPosition = player.currentPosition
                            positionUpdateListener?.also { listener ->
                                launch(Dispatchers.Main) { listener.invoke(player.currentPosition) }
                            }
                        }
                    }
                }

                delay(POSITION_UPDATE_DELAY_MS)
            }
        }

        positionUpdateJob?.start()
    }
}

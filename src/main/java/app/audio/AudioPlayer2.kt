/*
 * Wraps a lazily built ExoPlayer so callers can play a URL, seek, stop and release it while
 * getting state callbacks. Player state changes go to the constructor lambdas. On each ready state
 * a main-thread coroutine polls the position about once a second and passes it to onProgress.
 * Reaching the end seeks back to the start. release cancels the shared scope, ending that polling,
 * then releases the player.
 */
package app.audio

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class AudioPlayer2(
    context: Context,
    onIdle: () -> Unit,
    onBuffer: () -> Unit,
    onReady: (duration: Long) -> Unit,
    onProgress: (position: Long) -> Unit,
    onError: () -> Unit,
) {
    /**
     * Runs progress collectors on the main thread; release cancels this scope, which also stops
     * any running progressJob.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Null until the first STATE_READY.
     */
    private var progressJob: Job? = null

    private val player by lazy {
        ExoPlayer.Builder(context).build().apply {
            addListener(object : Player.Listener {

                override fun onPlaybackStateChanged(state: Int) {
                    when (state) {
                        Player.STATE_IDLE -> onIdle()
                        Player.STATE_BUFFERING -> onBuffer()
                        Player.STATE_READY -> {
                            // duration is in milliseconds and may be an unset sentinel while the
                            // length is unknown.
                            onReady(duration)
                            // A new collector replaces the previous one on every STATE_READY; onProgress
                            // receives currentPosition in milliseconds, not the emitted Duration.
                            progressJob?.cancel()
                            progressJob = scope.launch {
                                this@AudioPlayer2.currentPositionFlow(this@apply).collectLatest {
                                    onProgress(currentPosition)
                                }
                            }
                        }
                        Player.STATE_ENDED -> {
                            // Seeking to 0 returns to the start without clearing the media item,
                            // so the state leaves ENDED.
                            seekTo(0)
                        }
                    }
                }

                override fun onPlayerError(error: PlaybackException) = onError()
            })
        }
    }

    // Emits the current position every updateFrequency while the player is playing.
    fun Player.currentPositionFlow(
        updateFrequency: Duration = 1.seconds,
    ): Flow<Duration> {
        return flow {
            while (true) {
                // While paused or buffering nothing is emitted, but the loop keeps waiting until
                // its job is cancelled.
                if (isPlaying) {
                    emit(currentPosition.milliseconds)
                }

                delay(updateFrequency)
            }
        }.flowOn(Dispatchers.Main)
    }

    /**
     * Lets the listener, whose receiver is the player, call the extension with its one-second
     * default.
     */
    private fun currentPositionFlow(player: Player): Flow<Duration> = player.currentPositionFlow()


    val isPlaying2 get() = player.isPlaying

    fun seekTo2(position: Long) {
        player.seekTo(position)
    }

    fun playUrl(url: String) {
        // Replaces any current item; prepare then moves the state out of IDLE, firing onBuffer and
        // later onReady.
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.play()
    }

    fun stop2() {
        // Moves the state to IDLE, which calls onIdle; the poller stays alive but emits nothing
        // while not playing.
        player.stop()
    }

    /**
     * Frees the player and ends its progress updates; the owner calls it when it is done with it.
     */
    fun release() {
        scope.cancel()
        // A released ExoPlayer cannot be reused, and the lazy property keeps returning this
        // instance.
        player.release()
    }

}

/*
 * Plays one music track through ExoPlayer for the editor, limited to a sub-range of the track and
 * with its volume shaped by a fade effect. prepare must run first: it builds the player, stores
 * the volume and resolves the duration that setPositionRange needs to turn fractional bounds into
 * milliseconds. requestCurrentPositionUpdates then polls in a background loop and switches to the
 * main thread to keep the position inside the range, apply volume and report the position. reset
 * cancels that loop, while start, pause and seekTo act on the player directly.
 */
package editor.music

import android.content.Context
import android.util.Log
import android.util.Range
import app.zenteto.AudioPlayer2
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.CalculationsUtils
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.ve.effects.music.obtainVolume
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.math.roundToLong

internal class EditMusicPlayer(
    private val context: Context,
    private val audioDurationExtractor: DurationExtractor
) : AudioPlayer2 {

    companion object {
        /**
         * Lets a position up to 100 ms below first pass without forcing a seek.
         */
        private const val audiosToleranceMs = 100L
    }

    private var player: ExoPlayer? = null
    private var playbackJob: Job? = null
    /**
     * Stays zero until prepare resolves it, and stays zero if neither the effect nor the extractor
     * gives a duration; the range and seekTo then both collapse to 0.
     */
    private var durationMs: Long = 0L
    /**
     * Both bounds are in milliseconds, and the polling check treats last as exclusive.
     */
    private var range: LongRange = LongRange(0L, 0L)
    private var fadeEffect: FadeEffect = FadeEffect.EMPTY
    private var volume: Float = 0f

    override fun setFadeEffect(fadeEffect: FadeEffect) {
        this.fadeEffect = fadeEffect
    }

    override fun setPositionRange(range: Range<Float>) {
        // The bounds are fractions converted against durationMs, so calling this before prepare
        // gives a range based on a zero duration.
        this.range = LongRange(
            CalculationsUtils.correlatePosition(range.lower, durationMs).roundToLong(),
            CalculationsUtils.correlatePosition(range.upper, durationMs).roundToLong()
        )
    }

    override fun reset() {
        // Only the polling loop is cancelled; playback itself is not paused or released.
        playbackJob?.cancel()
    }

    override fun requestCurrentPositionUpdates(
        intervalMs: Long,
        tick: (curPos: Long) -> Unit
    ) {
        // The loop runs on IO so that delay does not occupy the main thread, and each player
        // access is sent to Main because ExoPlayer must be used from its application thread.
        playbackJob = CoroutineScope(Dispatchers.IO).launch {
            while (playbackJob != null && playbackJob?.isCancelled == false && isActive) {
                val exoPlayer = player
                if (exoPlayer != null) {
                    launch(Dispatchers.Main) {
                        var currentPosition = exoPlayer.currentPosition

                        // Positions from first - 100 up to but excluding last are kept; anything else
                        // seeks to first. With first=1000 and last=5000, 950 is kept, while 800 or 5000
                        // jumps to 1000.
                        if (currentPosition < range.last && currentPosition >= range.first - audiosToleranceMs) {
                            // position is still inside the selected range
                        } else {
                            player?.seekTo(range.first)
                            currentPosition = range.first
                        }

                        // Volume is recalculated on every tick from the range, stored volume, fade
                        // and position, so setVolume and setFadeEffect take effect on the next
                        // tick.
                        player?.volume = obtainVolume(range, volume, fadeEffect, currentPosition.toInt())

                        tick(currentPosition)
                    }
                    delay(intervalMs)
                }
            }
        }
    }

    override fun prepare(context: Context, musicEffect: EditorMusicEffect) {
        val dataSourceFactory = DefaultDataSource.Factory(context)
        val defaultExtractorsFactory = DefaultExtractorsFactory()
        // This allows approximate seeking in constant-bitrate files that have no seek table, which
        // the range clamping depends on.
        defaultExtractorsFactory.setConstantBitrateSeekingEnabled(true)

        val source = ProgressiveMediaSource.Factory(dataSourceFactory, defaultExtractorsFactory)
            .createMediaSource(MediaItem.fromUri(musicEffect.playUri))
        val exoPlayer = ExoPlayer.Builder(context).build()
        exoPlayer.setMediaSource(source)
        exoPlayer.prepare()
        player = exoPlayer
        volume = musicEffect.volume
        // A positive duration from the effect is used first; otherwise the extractor is asked, and
        // its argument or IO failures are logged and give 0.
        durationMs = if (musicEffect.sourceDurationMs > 0) {
            musicEffect.sourceDurationMs
        } else {
            try {
                audioDurationExtractor.extractDurationMilliSec(context, musicEffect.playUri)
            } catch (e: IllegalArgumentException) {
                Log.w("EditMusicExoPlayer", "DurationExtractor exception: ${e.message}")
                0L
            } catch (e: IOException) {
                Log.w("EditMusicExoPlayer", "DurationExtractor exception: ${e.message}")
                0L
            }
        }
        // Preparing resets the range to the whole track and discards any range that was set
        // earlier.
        range = LongRange(0L, durationMs)
    }

    override fun isPlaying(): Boolean = player?.isPlaying ?: false

    override fun pause() {
        player?.setPlayWhenReady(false)
    }

    override fun release() {
        player?.let {
            it.stop()
            it.clearMediaItems()
            it.release()
        }
        // Once the player is cleared, the polling loop skips its work.
        player = null
    }

    override fun seekTo(percent: Int) {
        // Multiplying before dividing keeps precision: durationMs 60000 and percent 25 give
        // 1500000 / 100 = 15000 ms.
        player?.seekTo((durationMs * percent) / 100)
    }

    override fun setVolume(volume: Float) {
        this.volume = volume
    }

    override fun start() {
        player?.setPlayWhenReady(true)
    }

}

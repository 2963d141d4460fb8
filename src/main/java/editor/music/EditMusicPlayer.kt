package editor.music

import android.content.Context
import android.util.Log
import android.util.Range
import app.zenteto.AudioPlayer
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.CalculationsUtils
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.ve.effects.music.obtainVolume
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import ef.i_2
import ef.k0
import ef.t0_2
import ef.t1_2
import ef.y0_2
import java.io.IOException
import k8.w_2
import n7.u0_2
import r6.g_2
import kotlin.math.roundToLong

internal class EditMusicPlayer(
    private val context: Context,
    private val audioDurationExtractor: DurationExtractor
) : AudioPlayer {

    companion object {
        /**
         * Lets a position up to 100 ms below w() pass without forcing a seek.
         */
        private const val audiosToleranceMs = 100L
    }

    private var player: ExoPlayer? = null
    private var playbackJob: t1_2? = null
    private var durationMs: Long = 0L
    private var range: pc.i_2 = pc.i_2(0L, 0L)
    private var fadeEffect: FadeEffect = FadeEffect.EMPTY
    private var volume: Float = 0f

    override fun setFadeEffect(fadeEffect: FadeEffect) {
        this.fadeEffect = fadeEffect
    }

    /**
     * prepare() overwrites the range with the full duration, so call this after prepare().
     */
    override fun setPositionRange(range: Range<Float>) {
        this.range = pc.i_2(
            CalculationsUtils.correlatePosition(range.lower, durationMs).roundToLong(),
            CalculationsUtils.correlatePosition(range.upper, durationMs).roundToLong()
        )
    }

    override fun reset() {
        playbackJob?.cancel()
    }

    override fun requestCurrentPositionUpdates(
        intervalMs: Long,
        tick: (curPos: Long) -> Unit
    ) {
        playbackJob = i_2.d(k0.a(y0_2.b())) {
            // reset() cancels this job, which ends the loop.
            while (playbackJob != null && playbackJob?.isCancelled == false && k0.f(this)) {
                val exoPlayer = player
                if (exoPlayer != null) {
                    i_2.d(this, y0_2.c()) {
                        var currentPosition = exoPlayer.currentPosition

                        // Positions from w() - 100 up to but excluding x() are kept; anything else
                        // seeks to w(). With w()=1000 and x()=5000, 950 is kept, while 800 or 5000
                        // jumps to 1000.
                        if (currentPosition < range.x() && currentPosition >= range.w() - audiosToleranceMs) {
                            // position is still inside the selected range
                        } else {
                            player?.seekTo(range.w())
                            currentPosition = range.w()
                        }

                        // Recomputed every tick, so setVolume and setFadeEffect apply on the next
                        // tick.
                        player?.volume = obtainVolume(range, volume, fadeEffect, currentPosition.toInt())

                        tick(currentPosition)
                    }
                    t0_2.a(intervalMs)
                }
            }
        }
    }

    override fun prepare(context: Context, musicEffect: EditorMusicEffect) {
        val dataSourceFactory = w_2.a_2(context)
        val defaultExtractorsFactory = g_2()
        defaultExtractorsFactory.d(true)

        val source = u0_2.b_2(dataSourceFactory, defaultExtractorsFactory)
            .d(MediaItem.d(musicEffect.playUri))
        val exoPlayer = ExoPlayer.Builder(context).j()
        exoPlayer.c(source)
        exoPlayer.prepare()
        player = exoPlayer
        volume = musicEffect.volume
        // A positive duration from the effect is used as is; otherwise it is read from playUri,
        // and failures leave 0.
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
        range = pc.i_2(0L, durationMs)
    }

    override fun isPlaying(): Boolean = player?.isPlaying ?: false

    override fun pause() {
        player?.k(false)
    }

    override fun release() {
        player?.let {
            it.stop()
            it.w()
            it.release()
        }
        player = null
    }

    override fun seekTo(percent: Int) {
        // The percent is of the full duration, not the range: 50 with durationMs 8000 seeks to
        // 4000.
        player?.seekTo((durationMs * percent) / 100)
    }

    override fun setVolume(volume: Float) {
        this.volume = volume
    }

    override fun start() {
        player?.k(true)
    }

}

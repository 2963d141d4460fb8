/*
 * Drives one player from first play to its end on a generated two-second clip under Robolectric,
 * with no drawing. The provider gets a factory that builds FenriroVideoPlayer over an
 * ExoPlayerFactory, and both share one DurationHelper. The callback appends every state and
 * position to synchronized lists, and runUntil polls them while it pushes the fake clock and the
 * main looper forward. The callback is set before the ranges and play(), so no early event is
 * lost. The provider is assigned inside the test and cleared in tearDown, so each test must assign
 * it before it can fail.
 */
package com.fenriro.sdk.playback

import android.app.Application
import android.net.Uri
import android.os.Looper
import android.util.Size
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.playback.internal.FenriroVideoPlayer
import com.fenriro.sdk.playback.internal.exoplayer.ExoPlayerFactory
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.render.IMaskRenderer
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration
import java.util.Collections
import fakes.testPatternVideo

/**
 * A preview plays a short video made by Debian's ffmpeg through the program's own player
 * (FenriroVideoPlayer over ExoPlayer, handed out by the provider). The host has no GPU: nothing is
 * drawn, but the player runs its clock, reports positions, pauses, seeks and ends.
 * ExoPlayer's mp4 extractor needs exoplayer-container 2.19.1 (NalUnitUtil) on the class path.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoPlayerProviderTest {

    /**
     * The generated clip lives in this folder, which JUnit deletes after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Synchronized because the callback may append from the player's threads while runUntil reads
     * the lists on the test thread.
     */
    private val states = Collections.synchronizedList(mutableListOf<PlayerState>())
    private val positions = Collections.synchronizedList(mutableListOf<Int>())
    /**
     * lateinit: if a test throws before assigning it, tearDown also fails, with
     * UninitializedPropertyAccessException.
     */
    private lateinit var provider: VideoPlayerProvider

    /** Masks need GL, which this host lacks: the player must not ask for them. */
    private val noMasks = object : IMaskRendererFactory {
        // error() throws IllegalStateException, so if the player ever built a renderer the test
        // would fail loudly rather than run without masks.
        override fun supportsMaskRendering() = false
        override fun createMaskRenderer(width: Int, height: Int, mode: ConsistencyMode): IMaskRenderer =
            error("No GL on this host")
    }

    /**
     * Each pass checks the condition, moves Robolectric's system clock 50 ms, runs the main-looper
     * tasks now due, then sleeps 10 ms of real time for other threads. The timeout counts real
     * time, so with timeoutMs = 300 there are at most 30 passes, moving the fake clock by at most
     * 1.5 s.
     */
    private fun runUntil(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (condition()) return true
            ShadowSystemClock.advanceBy(Duration.ofMillis(50))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A last check catches a condition that became true during the final sleep.
        return condition()
    }

    @After
    fun tearDown() {
        // Runs after every test, failed ones included.
        provider.clear(holdThumbCollectors = false)
    }

    @Test
    fun aClipPlaysPausesSeeksAndEnds() {
        // The same DurationHelper goes to the player and is returned by the ExoPlayerFactory
        // lambda, so both work on one instance.
        val durationHelper = DurationHelper()
        provider = VideoPlayerProvider(object : VideoPlayerFactory {
            override fun provideVideoPlayer(): VideoPlayer =
                FenriroVideoPlayer(noMasks, durationHelper, ExoPlayerFactory(context) { durationHelper }, context)
        })
        // A 64x64 surface size is enough because nothing is drawn on this host.
        val player = provider.getInstance(Size(64, 64))
        // The player is expected to be prepared as soon as the provider hands it out, before any
        // ranges are set.
        assertTrue(player.isPrepared)
        player.setCallback(object : VideoPlayer.Callback {
            override fun onPlayStateChanged(state: PlayerState) {
                states += state
            }

            override fun onVideoPositionChanged(position: Int) {
                positions += position
            }
        })
        // The clip is written under the temporary folder and reaches the player as a file Uri.
        val clip = testPatternVideo(File(folder.root, "clip.mp4"))
        player.setVideoRanges(
            listOf(
                VideoRecordRange(
                    durationMs = 2000, speed = 1f, sourceUri = Uri.fromFile(clip),
                    drawParams = VideoDrawParams(VideoScaleType.CenterCrop),
                    type = VideoSourceType.GALLERY, containsAudio = false
                )
            ),
            0
        )

        player.play(false)
        // Both conditions are needed: PLAYING only shows the state changed, while a position past
        // 300 ms shows the clock really advanced.
        assertTrue(runUntil { PlayerState.PLAYING in states && positions.any { it > 300 } })

        player.pause()
        assertTrue(runUntil { PlayerState.IDLE in states })
        // The last reported position is the pause point.
        val pausedAt = positions.last()
        // A condition that is never true keeps the fake clock and the looper running for about 300
        // ms of real time.
        runUntil(300) { false }
        // No new position may have been reported during that time.
        assertEquals(pausedAt, positions.last())

        player.seekTo(1500)
        // The seek must be reported at exactly 1500, not at a nearby frame.
        assertTrue(runUntil { positions.last() == 1500 })

        player.play(false)
        // Resumed at 1500 of the 2000 ms range, playback must reach FINISHED.
        assertTrue(runUntil { PlayerState.FINISHED in states })
        // The end is never reported before the seek point.
        assertTrue(positions.last() >= 1500)
    }
}

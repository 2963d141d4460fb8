package com.fenriro.sdk.playback.internal.avplayer.sync

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.avplayer.MonotonicClock
import com.fenriro.sdk.playback.internal.avplayer.RangeDurationHelper
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.domain.VideoRecordRange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The clock rules that keep the decoder player's audio on its video. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AVPlayerAudioToVideoSyncTest {

    private val states = mutableListOf<PlayerState>()
    private var restarts = 0
    private lateinit var sync: AVPlayerAudioToVideoSync

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Two clips of a file that cannot be read: their positions are the ranges' own bounds.
        val missing = Uri.fromFile(File("/nonexistent/clip.mp4"))
        // Given, so the clips need no Koin for their default draw params.
        val drawParams = VideoDrawParams(VideoScaleType.CenterCrop)
        val durations = RangeDurationHelper(context).apply {
            setVideoRanges(
                listOf(
                    VideoRecordRange(durationMs = 4000, speed = 1f, sourceUri = missing, playFromMs = 1000, playToMs = 3000, drawParams = drawParams, type = VideoSourceType.GALLERY, containsAudio = true),
                    VideoRecordRange(durationMs = 4000, speed = 1f, sourceUri = missing, playFromMs = 0, playToMs = 4000, drawParams = drawParams, type = VideoSourceType.GALLERY, containsAudio = true),
                )
            )
        }
        sync = AVPlayerAudioToVideoSync(object : AVPlayerSync.Listener {
            override fun onPlayerStateChanged(state: PlayerState) {
                states += state
            }

            override fun onRestarted() {
                restarts++
            }
        }, durations)
    }

    @Test
    fun theAudioStartsWhereTheVideoDrewItsFirstFrameAndPlaysOnlyWhileTheVideoPlays() {
        val timestamp = arrayOfNulls<Rational>(1)
        val done = CountDownLatch(1)
        thread {
            timestamp[0] = sync.retrieveNextTimestamp()
            done.countDown()
        }
        // The audio waits until the video has drawn: window 1 at 500 ms of its source.
        assertFalse(done.await(100, TimeUnit.MILLISECONDS))
        sync.setVideoState(PlayerState.LOADING)
        sync.onVideoFrameDrawPending(currentWindowIndex = 1, positionMs = 500)
        sync.onVideoFrameDrawProcessed()
        assertTrue(done.await(1, TimeUnit.SECONDS))
        // Window 1 starts after the 2000 ms played of window 0 (1 s to 3 s of its source): 2.5 s.
        assertEquals(2.5, timestamp[0]!!.toDouble(), 1e-9)
        assertEquals(1, sync.currentWindow)
        assertEquals(500, sync.currentPositionMs)

        val outputOn = mutableListOf<Boolean>()
        sync.onAudioFrameProcessed(Rational(3500, 1000)) { outputOn += it }
        sync.setVideoState(PlayerState.PLAYING)
        sync.onAudioFrameProcessed(Rational(3600, 1000)) { outputOn += it }
        assertEquals(listOf(false, true), outputOn)
        // Each state is reported once.
        sync.setVideoState(PlayerState.PLAYING)
        assertEquals(listOf(PlayerState.LOADING, PlayerState.PLAYING), states)
    }

    @Test
    fun aCancelledWaitGivesANegativeTimestamp() {
        val timestamp = arrayOfNulls<Rational>(1)
        val done = CountDownLatch(1)
        thread {
            timestamp[0] = sync.retrieveNextTimestamp()
            done.countDown()
        }
        Thread.sleep(50)
        sync.onRetrieveNextTimestampCanceled()
        assertTrue(done.await(1, TimeUnit.SECONDS))
        assertTrue(timestamp[0]!!.num < 0)
    }

    @Test
    fun lateFramesAreSkippedButNotForeverAndAVideoAheadOfTheAudioIsHeldBack() {
        val now = MonotonicClock.currentMonoUs
        assertFalse(sync.shouldSkipVideoFrame(now + 10_000))
        assertTrue(sync.shouldSkipVideoFrame(now - 200_000))
        repeat(10) { sync.onVideoFrameSkipped() }
        // After ten skipped frames in a row the next late frame is drawn, from now on.
        assertFalse(sync.shouldSkipVideoFrame(now - 200_000))
        assertTrue(sync.onVideoFrameProcessed(now - 200_000) >= MonotonicClock.currentMonoUs - 50_000)

        // Window 0 plays its source from 1 s, so 2.2 s of the source is 1.2 s of the timeline.
        // Audio heard at 0.2 s while the video is about to show 1.2 s: the video clock waits
        // (the correction is capped at 100 ms per frame).
        sync.setVideoState(PlayerState.PLAYING)
        sync.onAudioFrameProcessed(Rational(200, 1000)) {}
        assertEquals(100_000L, sync.onVideoFrameDrawPending(currentWindowIndex = 0, positionMs = 2200))
        // In step (within 40 ms): no correction.
        sync.onAudioFrameProcessed(Rational(1190, 1000)) {}
        assertEquals(0L, sync.onVideoFrameDrawPending(currentWindowIndex = 0, positionMs = 2200))
        // After a seek the audio clock is unknown until the audio plays again.
        sync.resetVideo()
        assertEquals(0L, sync.onVideoFrameDrawPending(currentWindowIndex = 0, positionMs = 2900))
    }

    @Test
    fun aWrapAroundIsReportedAsARestart() {
        sync.onRestarted()
        assertEquals(1, restarts)
    }
}

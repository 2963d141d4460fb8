/*
 * Builds a VideoRecordingTimeline from CameraVideoDetails clips and checks its totals and the
 * removal of a clip. Each test makes a new timeline with a 3000 ms limit, and no assertion here
 * depends on that limit.
 */
package com.fenriro.sdk.cameraui.domain

import android.app.Application
import android.net.Uri
import com.fenriro.sdk.cameraui.ui.CameraVideoDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Recording limits rest on the recorded total: as played, and as the time it took to record. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoRecordingTimelineTest {

    /**
     * Each clip's file uri comes from its name. Only duration and speed vary; audio is present and
     * PiP is off for every clip.
     */
    private fun clip(name: String, durationMs: Long, speed: Float) = CameraVideoDetails(
        durationMs = durationMs,
        speed = speed,
        sourceUri = Uri.parse("file:///camera/$name.mp4"),
        pipApplied = false,
        additionalAudioSourceUri = Uri.EMPTY,
        containsAudio = true
    )

    @Test
    fun totalsCountPlayedLengthAndRecordingTime() {
        val timeline = VideoRecordingTimeline(maximumVideDurationMs = 3000L)
        timeline.add(clip("a", 3000L, 1f))
        timeline.add(clip("b", 2000L, 2f))

        // The played total adds the durations: 3000 + 2000 = 5000. The recording time multiplies
        // each clip by its speed: 3000×1 + 2000×2 = 7000.
        assertEquals(5000L, timeline.recordedDurationMs())
        // The clip recorded at double speed took 4 s to record.
        assertEquals(7000L, timeline.recordedDurationNormalSpeed())
    }

    @Test
    fun deletingTheLastClipKeepsTheOthers() {
        val timeline = VideoRecordingTimeline(maximumVideDurationMs = 3000L)
        val first = clip("a", 3000L, 1f)
        val last = clip("b", 2000L, 1f)
        timeline.add(first)
        timeline.add(last)

        timeline.removeItem(last)

        assertEquals(listOf(first), timeline.list())
        assertEquals(3000L, timeline.recordedDurationMs())
    }
}

/*
 * Feeds DurationHelper three clips cut from 10 s sources. It checks conversions between positions
 * on the whole video and TimeBundle (clip index, ms in the clip), the totals up to each clip,
 * replacing the ranges, and the helper with no ranges.
 */
package com.fenriro.sdk.ve.ext

import android.app.Application
import android.net.Uri
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Positions on the whole video against positions inside one clip. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DurationHelperTest {

    /**
     * Only the play window varies; at speed 1 a clip lasts playToMs minus playFromMs.
     */
    private fun range(fromMs: Long, toMs: Long) = VideoRecordRange(
        durationMs = 10_000,
        speed = 1f,
        sourceUri = Uri.parse("file:///v.mp4"),
        playFromMs = fromMs,
        playToMs = toMs,
        drawParams = VideoDrawParams(VideoScaleType.CenterCrop),
        type = VideoSourceType.GALLERY,
        containsAudio = true
    )

    // Clips of 3000, 4000 and 1000 ms start at 0, 3000 and 7000 on the whole video.
    private val helper = DurationHelper().apply {
        // Clip lengths are 4000 - 1000, 4000 - 0 and 1500 - 500.
        setVideoRanges(listOf(range(1000, 4000), range(0, 4000), range(500, 1500)))
    }

    @Test
    fun totalPositionsMapToTheClipPlayingThen() {
        assertEquals(8000, helper.totalDuration)
        assertEquals(TimeBundle(0, 0), helper.getTimeBundleFromTotalPosition(0))
        assertEquals(TimeBundle(0, 2999), helper.getTimeBundleFromTotalPosition(2999))
        // 3000 is the first ms of clip 1, not the end of clip 0.
        assertEquals(TimeBundle(1, 0), helper.getTimeBundleFromTotalPosition(3000))
        // 4500 - 3000 = 1500 ms into clip 1.
        assertEquals(TimeBundle(1, 1500), helper.getTimeBundleFromTotalPosition(4500))
        // The end of the video is the end of the last clip.
        assertEquals(TimeBundle(2, 1000), helper.getTimeBundleFromTotalPosition(helper.totalDuration))
    }

    @Test
    fun clipPositionsMapBackToTheWholeVideo() {
        // A round trip through TimeBundle gives back the total position.
        assertEquals(4500L, helper.getPositionMsFromTimeBundle(helper.getTimeBundleFromTotalPosition(4500)))
        // Clip 2 starts at 7000, plus 250.
        assertEquals(7250, helper.getTotalPositionFromWindowPosition(2, 250))
        // Index 3, one past the last clip, gives the whole length of 8000.
        assertEquals(listOf(0L, 3000L, 7000L, 8000L), (0..3).map { helper.calculateDurationTillWindow(it) })
    }

    @Test
    fun newRangesReplaceTheOldOnesAndNoRangesAreOneEmptyClip() {
        helper.setVideoRanges(listOf(range(0, 2000)))
        assertEquals(2000, helper.getTotalDuration())
        // Past the end, the position stays in the last clip with ms beyond its length: 2500 into a
        // 2000 ms clip.
        assertEquals(TimeBundle(0, 2500), helper.getTimeBundleFromTotalPosition(2500))

        val empty = DurationHelper()
        assertEquals(0, empty.totalDuration)
        // With no ranges, every position maps to clip 0 with the same ms.
        assertEquals(TimeBundle(0, 700), empty.getTimeBundleFromTotalPosition(700))
        assertEquals(0L, empty.calculateDurationTillWindow(0))
    }
}

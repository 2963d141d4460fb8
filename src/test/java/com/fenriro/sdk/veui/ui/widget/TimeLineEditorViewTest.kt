/*
 * Builds TimeLineEditorView directly with a recording callback to check two things. The first is
 * the thumbnail size and count it requests once laid out. The second is the history of held
 * effects it keeps as fractions of the duration. Effects are recorded by a startEffect,
 * updateEffect, stopEffect sequence beginning at the current progress position. Each stop pushes a
 * snapshot of all effects so far onto a history that removeLastOverlay pops.
 */
package com.fenriro.sdk.veui.ui.widget

import android.app.Application
import android.graphics.Color
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The timeline of the editor's effects panels: it asks for the thumbnails that fill it (job E1)
 * and records each held effect as a covered part that undo takes back (job E4).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimeLineEditorViewTest {

    /**
     * Wraps the application context in the AppCompat theme for the view's inflated children.
     */
    private val context = ContextThemeWrapper(
        ApplicationProvider.getApplicationContext<Application>(),
        androidx.appcompat.R.style.Theme_AppCompat
    )

    /**
     * Records each thumbnail request. An aspect of 0.5 makes thumbnails half as wide as they are
     * high.
     */
    private class Callback : TimeLineEditorView.ActionCallback {
        val thumbRequests = mutableListOf<ThumbnailsView.ThumbParams>()
        val positions = mutableListOf<Int>()
        override fun onProgressChanged(position: Int) { positions += position }
        override fun onUserStartTrackingTimeline() = Unit
        override fun onUserStopTrackingTimeline() = Unit
        override fun getThumbAspect(): Float = 0.5f
        override fun onLoadThumbs(params: ThumbnailsView.ThumbParams) { thumbRequests += params }
    }

    /**
     * Both dimensions are exact, so the view gets exactly width by height.
     */
    private fun layOut(view: View, width: Int, height: Int) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, width, height)
    }

    @Test
    fun aLaidOutTimelineAsksForTheThumbnailsThatFillIt() {
        val callback = Callback()
        val timeline = TimeLineEditorView(context).apply { setActionCallback(callback) }

        // Laying the view out is what triggers the request; last() is used because more than one
        // request may arrive.
        layOut(timeline, 1000, 100)

        // Thumbnails are as high as their row (40 dp, over the seek bar) and half as wide: 50 of
        // 20 px fill 1000 px.
        assertEquals(ThumbnailsView.ThumbParams(20, 40, 50), callback.thumbRequests.last())
    }

    @Test
    fun aHeldEffectCoversTheTimeItWasHeldAndUndoTakesItBack() {
        val timeline = TimeLineEditorView(context).apply { setActionCallback(Callback()) }
        // With a 10,000 ms duration, times become fractions: 2,000 gives 0.2, 5,000 gives 0.5,
        // 6,000 gives 0.6 and 8,000 gives 0.8.
        timeline.setDuration(10_000)

        timeline.setProgressPosition(2_000)
        // The effect starts at the current progress position (2,000 ms), updateEffect moves its
        // end to 5,000 ms, and stopEffect closes it.
        timeline.startEffect(Color.RED)
        timeline.updateEffect(5_000)
        timeline.stopEffect()
        timeline.setProgressPosition(6_000)
        timeline.startEffect(Color.BLUE)
        timeline.updateEffect(8_000)
        timeline.stopEffect()

        // peek returns the latest snapshot, which holds both effects in the order they were made.
        assertEquals(
            listOf(TimeLineEntryPosition(0.2f, 0.5f, Color.RED), TimeLineEntryPosition(0.6f, 0.8f, Color.BLUE)),
            timeline.getEffectsHistory().peek()
        )

        // Each removeLastOverlay pops one snapshot: first back to the red-only list, then to an
        // empty history.
        timeline.removeLastOverlay()
        assertEquals(listOf(TimeLineEntryPosition(0.2f, 0.5f, Color.RED)), timeline.getEffectsHistory().peek())
        timeline.removeLastOverlay()
        assertTrue(timeline.getEffectsHistory().isEmpty())
    }
}

/*
 * Lays out a TimelineContainerView at 1000 by 248 px over a 20 s duration with two rows and one
 * blur effect, then feeds it touch sequences to check selection, moving and seeking. A stub view
 * provider supplies a plain View and fixed colours for each effect. A recording callback captures
 * what the container reports: selections, effect changes, started actions and player positions.
 * The container only reports a selection; the test sets the selected effect itself before dragging
 * it.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.ParcelUuid
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.ve.domain.VideoRecordRange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.UUID
import fakes.touch

/**
 * Job E8 (blur areas): on the blur editor's timeline a tap selects the blur area under it, the
 * selected area is dragged to a new start, and dragging elsewhere seeks the video.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimelineContainerViewTest {

    /**
     * A Material Components theme, so Material widgets inside the container can resolve their
     * theme attributes.
     */
    private val context = ContextThemeWrapper(
        ApplicationProvider.getApplicationContext<Application>(),
        com.google.android.material.R.style.Theme_MaterialComponents
    )

    /**
     * Going by the pixel span in the test below, the first two numbers place the area at 1,000 ms
     * lasting 3,000 ms. The small bitmap only fills the bitmap argument.
     */
    private val blur = ObjectEffect.BlurEffect(
        ParcelUuid(UUID.randomUUID()), 1_000L, 3_000L, 0,
        ObjectEffectCoordinatesParams(100f, 200f, 300f, 80f, 1f, 0f), 5L, false, "Blur 1", 1,
        ObjectEffect.BlurEffect.ShapeType.Circle, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 20
    )

    /**
     * Each effect gets an empty View with a red background, so the tests depend only on positions
     * and not on drawing.
     */
    private class Provider : TimelineViewProvider {
        override fun provideView(context: Context, info: TimedEffect, timeMsPerPixel: Double): View = View(context)
        override fun updateViewIfNeeded(view: View, newEffect: TimedEffect, previousEffect: TimedEffect, timeMsPerPixel: Double) = Unit
        override fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int): Int = Color.RED
        override fun provideBackgroundOutlineResource(view: View): Int = android.R.drawable.divider_horizontal_bright
    }

    /**
     * Collects every call the container makes. recalculateEffect returns null and
     * shouldUpdateEffectViewImmediately returns false, so the container keeps its own results.
     */
    private class Callback : TimelineContainerView.ActionCallback {
        val selections = mutableListOf<TimedEffect?>()
        val changes = mutableListOf<TimedEffect>()
        val actions = mutableListOf<TimelineAction>()
        val positions = mutableListOf<Triple<Long, Boolean, Boolean>>()
        /**
         * Time pointers are reported as supported.
         */
        override val supportsTimePointers: Boolean = true
        override fun changeEffectSelection(effect: TimedEffect?) { selections += effect }
        override fun getFormattedDuration(duration: Long): String = duration.toString()
        override fun incrementTimelineCount(indexByOrder: Boolean) = Unit
        override fun onActionStarted(action: TimelineAction) { actions += action }
        override fun onEffectChanged(effect: TimedEffect) { changes += effect }
        override fun onLoadThumbs(thumbParams: TimelineVideoContainerView.ThumbParams) = Unit
        override fun onPositionChanged(positionMs: Long, fromUser: Boolean, isSeeking: Boolean) {
            positions += Triple(positionMs, fromUser, isSeeking)
        }
        override fun recalculateEffect(baseEffect: TimedEffect): TimedEffect? = null
        override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean = false
        override fun onVideoRangeClicked(range: VideoRecordRange?) = Unit
    }


    /**
     * The callback and provider are set first, then duration, row count and size, then the player
     * position. The effect is submitted last, after the width, scale and position it is placed
     * against are known.
     */
    private fun timeline(callback: Callback) = TimelineContainerView(context).apply {
        setActionCallback(callback)
        setTimelineViewProvider(Provider())
        updateTotalDuration(20_000L)
        // Two rows; the blur area sits on the first.
        setTimelineCount(2)
        measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(248, View.MeasureSpec.EXACTLY)
        )
        layout(0, 0, 1000, 248)
        // Position 0 is drawn at the horizontal middle, 500 px, so 1,000 ms falls at 600 px.
        setPlayerPosition(0L)
        submitEffectList(listOf(blur))
    }

    @Test
    fun aTapSelectsTheBlurAreaAndDraggingItMovesItsStart() {
        val callback = Callback()
        val timeline = timeline(callback)

        // 1000 px show 10 s, so 0.1 px a millisecond; position 0 sits in the middle (500 px):
        // the area spans 600..900 px on the first row, below the 48 px of thumbnails.
        timeline.touch(700f to 80f, 700f to 80f)
        // A tap at 700 px (2,000 ms, inside 600..900 px) reports exactly one selection: this
        // effect.
        assertSame(blur, callback.selections.single())

        // The drag moves only a selected area, so the test marks it selected as a host reacting to
        // the callback would.
        timeline.setSelectedEffect(blur)
        // The drag covers 100 px at 0.1 px per millisecond, which is 1,000 ms, so the start goes
        // from 1,000 to 2,000 ms.
        timeline.touch(700f to 80f, 750f to 80f, 800f to 80f)

        assertEquals(listOf(TimelineAction.MOVE_EFFECT), callback.actions)
        assertEquals(2_000L, callback.changes.single().startOnTimelineMs)
    }

    @Test
    fun draggingOutsideTheAreasSeeksTheVideo() {
        val callback = Callback()
        val timeline = timeline(callback)

        // At y 200, below the effect rows, moving 100 px left scrolls instead of moving an effect.
        // The last reported position is 1,000 ms, from the user, with isSeeking false.
        timeline.touch(300f to 200f, 250f to 200f, 200f to 200f, 200f to 200f)

        assertEquals(listOf(TimelineAction.SCROLL), callback.actions)
        assertEquals(Triple(1_000L, true, false), callback.positions.last())
    }
}

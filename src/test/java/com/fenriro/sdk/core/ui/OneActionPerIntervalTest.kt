/*
 * Checks that repeated taps inside an interval are dropped, both by a view's click listener and by
 * ActionHandlerInitializer. Time comes only from Robolectric's ShadowSystemClock, so each outcome
 * follows from the millisecond steps the tests make. ClickIntervalProvider holds one interval for
 * the whole process, and a listener reads it when the listener is set, not when a click arrives.
 */
package com.fenriro.sdk.core.ui

import android.app.Application
import android.view.View
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.flow.ActionHandlerInitializer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

/** Double taps: buttons and the flow's action handler run one action per interval. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OneActionPerIntervalTest {

    /**
     * One test sets the shared provider to NONE, so restoring DEFAULT keeps that setting out of
     * later tests.
     */
    @After
    fun restoreInterval() = ClickIntervalProvider.set(ClickInterval.DEFAULT)

    @Test
    fun clickListenerDropsClicksWithinTheIntervalTakenWhenItWasSet() {
        val context = RuntimeEnvironment.getApplication()
        // The fake clock is moved 10 s ahead before any listener is made, so the first click lands
        // well after time zero.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        var clicks = 0
        val button = View(context).apply { setOneFirePerIntervalClickListener { clicks++ } }
        // This is set after button's listener but before testButton's, so button keeps the earlier
        // interval and only testButton gets NONE.
        ClickIntervalProvider.set(ClickInterval.NONE)
        var fastClicks = 0
        val testButton = View(context).apply { setOneFirePerIntervalClickListener { fastClicks++ } }

        button.performClick()
        button.performClick()
        // Button clicks come at t, t, t+499 ms and t+500 ms, and the count of 2 means the ones at
        // t+0 and t+499 after the first are dropped while t+500 passes.
        ShadowSystemClock.advanceBy(Duration.ofMillis(499))
        button.performClick()
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        button.performClick()
        testButton.performClick()
        testButton.performClick()

        assertEquals(2, clicks)
        // With NONE, both back-to-back clicks on testButton count.
        assertEquals(2, fastClicks)
    }

    @Test
    fun actionHandlerRunsTheFirstActionAndThenOnePerSecond() {
        val handler = ActionHandlerInitializer()
        var runs = 0

        assertTrue(handler.handle { runs++ })
        // The handler refuses an action 999 ms after the first one and accepts it at 1000 ms, and
        // handle returns whether the action ran.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999))
        assertFalse(handler.handle { runs++ })
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        assertTrue(handler.handle { runs++ })

        assertEquals(2, runs)
    }
}

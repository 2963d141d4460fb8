/*
 * Drives the timer action providers with a handler that records what it is told, using a real
 * TitledImageView as the button. The default provider gets the current entry and reports the next
 * one through onTimerEntrySelected. The hands-free provider calls onOpenHandsFree and reports no
 * entry.
 */
package com.fenriro.sdk.cameraui.domain

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.cameraui.data.OnTimerButtonActionHandler
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.ve.flow.provider.DefaultTimerStateProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The timer button: the default provider cycles 3 s, 5 s, 10 s; hands-free opens its dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimerActionProvidersTest {

    /**
     * Keeps every selected entry in call order, so a test can compare the whole sequence at once.
     */
    private class RecordingHandler : OnTimerButtonActionHandler {
        val selected = mutableListOf<TimerEntry>()
        var handsFreeOpened = false
        override fun onTimerEntrySelected(entry: TimerEntry) {
            selected.add(entry)
        }

        override fun onOpenHandsFree() {
            handsFreeOpened = true
        }
    }

    private val button = TitledImageView(ApplicationProvider.getApplicationContext())

    @Test
    fun eachTapMovesToTheNextEntryAndWrapsAround() {
        val provider = DefaultTimerActionProvider(DefaultTimerStateProvider())
        val handler = RecordingHandler()

        // The current entry is passed in on each call, so these three calls test three starting
        // points. 0 ms leads to 3000, 3000 leads to 5000, and 10000, the last of the cycle, wraps
        // back to 3000.
        provider.handleAction(handler, TimerEntry(0L), button)
        provider.handleAction(handler, TimerEntry(3000L), button)
        provider.handleAction(handler, TimerEntry(10000L), button)

        assertEquals(listOf(TimerEntry(3000L), TimerEntry(5000L), TimerEntry(3000L)), handler.selected)
    }

    @Test
    fun handsFreeProviderOpensTheDialogInstead() {
        val handler = RecordingHandler()

        HandsFreeTimerActionProvider().handleAction(handler, TimerEntry(3000L), button)

        assertTrue(handler.handsFreeOpened)
        assertTrue(handler.selected.isEmpty())
    }
}

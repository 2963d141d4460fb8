package com.fenriro.sdk.core.ui

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.fenriro.sdk.cameraui.ui.CameraViewModelSpecialMap
import com.fenriro.sdk.core.ui.ext.observeEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Event: the camera's Boolean live data wrapped in events reaches a screen once, not again after a re-observe. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventTest {

    private class Screen : LifecycleOwner {
        private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun eventIsHandledOnceAndEachNewValueIsANewEvent() {
        val source = MutableLiveData<Boolean>()
        val events = source.map(CameraViewModelSpecialMap()::apply)
        val first = mutableListOf<Boolean>()
        val recreated = mutableListOf<Boolean>()

        events.observeEvent(Screen()) { first += it }
        source.value = true
        // A screen made again (configuration change) gets the same Event, already handled.
        events.observeEvent(Screen()) { recreated += it }
        // The next value is a new Event, handled by one observer only.
        source.value = false

        assertEquals(listOf(true, false), first)
        assertEquals(emptyList<Boolean>(), recreated)
    }
}

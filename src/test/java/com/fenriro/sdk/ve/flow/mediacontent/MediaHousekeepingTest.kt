/*
 * Covers two housekeeping paths: EditorMediaContentObserver forwarding content-resolver changes to
 * a MediaContentChangeListener, and MemoryTrimCallback clearing caches made through CacheRegistry.
 * The observer must be registered before a change is seen, and unregistering produces one extra
 * callback by itself. For trimming, TRIM_MEMORY_RUNNING_MODERATE leaves the cache intact while
 * TRIM_MEMORY_RUNNING_LOW empties it.
 */
package com.fenriro.sdk.ve.flow.mediacontent

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.ContentUris
import android.content.Context
import android.os.Looper
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.CacheRegistry
import com.fenriro.sdk.core.data.MediaContentChangeListener
import com.fenriro.sdk.ve.di.MemoryTrimCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * O4: the flow hears of media deleted from the device while it is open, and memory pressure
 * empties the caches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaHousekeepingTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun deletedMediaIsReportedWhileRegisteredAndOnceMoreOnUnregister() {
        var changes = 0
        val observer = EditorMediaContentObserver(context, object : MediaContentChangeListener {
            override fun onMediaContentChanged() { changes++ }
        })
        // A MediaStore file URI with id 42; notifying a change on it is how the test simulates a
        // deletion.
        val deleted = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 42)

        observer.registerContentObservers()
        context.contentResolver.notifyChange(deleted, null)
        // Runs what the change posted to the main looper before the callbacks are counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, changes)

        observer.unregisterContentObservers()
        // Unregistering itself triggers one more onMediaContentChanged call, with no looper idling
        // needed.
        assertEquals(2, changes)
        context.contentResolver.notifyChange(deleted, null)
        shadowOf(Looper.getMainLooper()).idle()
        // Once unregistered, further changes no longer reach the listener.
        assertEquals(2, changes)
    }

    @Test
    fun memoryTrimEvictsCachesFromRunningLowOnly() {
        // A cache of capacity 4; the trim callback is never handed it, so eviction must reach it
        // through the registry.
        val cache = CacheRegistry.createDefault<String, String>(4)
        cache.set("thumb", "bitmap")
        val callback = MemoryTrimCallback()

        @Suppress("DEPRECATION")
        callback.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE)
        assertEquals("bitmap", cache["thumb"])

        @Suppress("DEPRECATION")
        callback.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        assertNull(cache["thumb"])
    }
}

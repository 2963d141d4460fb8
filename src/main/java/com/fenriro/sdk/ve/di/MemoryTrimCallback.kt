/*
 * Only onTrimMemory acts; the configuration and low-memory callbacks do nothing.
 */
package com.fenriro.sdk.ve.di

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import com.fenriro.sdk.core.CacheRegistry

// Clears all registered caches once the system reports memory pressure.
internal class MemoryTrimCallback : ComponentCallbacks2 {
    override fun onConfigurationChanged(newConfig: Configuration) = Unit

    @Suppress("DEPRECATION")
    override fun onLowMemory() = Unit

    override fun onTrimMemory(level: Int) {
        // Levels at or above RUNNING_LOW, such as RUNNING_CRITICAL, UI_HIDDEN or COMPLETE, evict
        // the caches; RUNNING_MODERATE falls below the threshold and is ignored.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            CacheRegistry.evictAll()
        }
    }
}

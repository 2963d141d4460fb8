/*
 * Counts how often ThumbCollectorsCache runs the callback passed last to getCollectorHandler,
 * keyed by the string passed first. Two calls with one key and one call with another key run it
 * twice. After clearCache the first key runs it again, so the count reaches 3. The consumer
 * ignores all results, so only the count is tested.
 */
package com.fenriro.sdk.veui.domain

import android.app.Application
import android.graphics.Bitmap
import android.os.ParcelUuid
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job E1 collects the timeline thumbnails on a collector thread per screen: a screen that comes
 * back reuses its collector, and clearing the cache (new session, export) starts anew.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThumbCollectorsCacheTest {

    /**
     * Discards both the thumbnail metadata and the bitmaps: the test only counts callback runs.
     */
    private val consumer = object : VideoThumbsMessageConsumer {
        override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) = Unit
        override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) = Unit
    }

    @Test
    fun aScreenReusesItsCollectorUntilTheCacheIsCleared() {
        val cache = ThumbCollectorsCache(ApplicationProvider.getApplicationContext())
        var started = 0

        // A second call with the same key reuses the entry it made, so its callback does not run.
        cache.getCollectorHandler("EditorViewModel", VideoThumbsMessageHandler(consumer)) { started++ }
        cache.getCollectorHandler("EditorViewModel", VideoThumbsMessageHandler(consumer)) { started++ }
        cache.getCollectorHandler("CoverImageViewModel", VideoThumbsMessageHandler(consumer)) { started++ }
        assertEquals(2, started)

        // After clearing, a key seen before counts as new and runs its callback again.
        cache.clearCache()
        cache.getCollectorHandler("EditorViewModel", VideoThumbsMessageHandler(consumer)) { started++ }
        assertEquals(3, started)
        cache.clearCache()
    }
}

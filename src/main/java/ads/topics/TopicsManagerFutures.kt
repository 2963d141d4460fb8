/*
 * Wraps the suspending Topics API in a Guava ListenableFuture for callers that do not use
 * coroutines. The companion factory obtains a TopicsManager for a context and, if one exists,
 * returns an implementation that runs the suspend call in a coroutine and exposes its result as a
 * future.
 */
package ads.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.java.internal.asListenableFuture
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class TopicsManagerFutures {
    /**
     * Requests topics with [request] and returns the response as a future.
     */
    abstract fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

    private class Api33Ext4JavaImpl(
        private val mTopicsManager: TopicsManager
    ) : TopicsManagerFutures() {
        override fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> {
            // Each call creates a new scope on the main dispatcher, and the deferred getTopics
            // result is converted into the returned future.
            return CoroutineScope(Dispatchers.Main).async {
                mTopicsManager.getTopics(request)
            }.asListenableFuture()
        }
    }

    companion object {
        /**
         * Returns null when no topics manager is available for [context].
         */
        @JvmStatic
        fun a(context: Context): TopicsManagerFutures? {
            val topicsManager = TopicsManager.obtain(context)
            // A null manager is passed on as a null result, so callers must check for it before
            // requesting topics.
            return topicsManager?.let { Api33Ext4JavaImpl(it) }
        }
    }
}

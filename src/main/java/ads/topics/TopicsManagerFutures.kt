package ads.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import androidx.privacysandbox.ads.adservices.topics.b_2
import androidx.privacysandbox.ads.adservices.topics.c_2
import ef.i_2
import ef.k0
import ef.y0_2

abstract class TopicsManagerFutures {
    /**
     * Requests topics with [request] and returns the response as a future.
     */
    abstract fun getTopicsAsync(request: b_2): nb.b_2<c_2>

    private class Api33Ext4JavaImpl(
        private val mTopicsManager: TopicsManager
    ) : TopicsManagerFutures() {
        // Each call forwards the request unchanged to the wrapped manager.
        override fun getTopicsAsync(request: b_2): nb.b_2<c_2> {
            return y2.b_2.c(
                i_2.b(k0.a(y0_2.c())) {
                    mTopicsManager.a(request)
                }
            )
        }
    }

    companion object {
        /**
         * Returns null when no topics manager is available for [context].
         */
        @JvmStatic
        fun a(context: Context): TopicsManagerFutures? {
            // A null manager gives a null result instead of an implementation, so callers must
            // check before requesting topics.
            val topicsManager = TopicsManager.a.a(context)
            return topicsManager?.let { Api33Ext4JavaImpl(it) }
        }
    }
}

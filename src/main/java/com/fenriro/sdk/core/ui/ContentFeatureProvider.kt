package com.fenriro.sdk.core.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Provides content of type [T] (a music track, a draft, a list of media) to a host component of
 * type [H] (a Fragment or a FragmentActivity). Either the content is at hand at once, or the
 * provider asks to open its own screen and delivers the content later through [handleResult].
 */
interface ContentFeatureProvider<T, H> {

    /**
     * Called when the host is created, before any request. The reference is weak, so a provider
     * that keeps it does not hold the host alive.
     */
    fun init(hostFragment: WeakReference<H>) = Unit

    /**
     * Requests content with the parameters packed in [input]. Null means the provider has nothing
     * to offer and nothing is shown.
     */
    fun requestContent(context: Context, input: Bundle): Result<T>?

    /**
     * Handles a [Result.RequestUi] request: opens the provider's screen on the host and passes the
     * chosen content to [block].
     */
    fun handleResult(hostFragment: WeakReference<H>, intent: Intent, block: (T) -> Unit)

    /**
     * The answer to [requestContent].
     */
    sealed class Result<out T> {

        /**
         * The content is ready and needs no UI.
         */
        data class Content<out T>(val content: T) : Result<T>()

        /**
         * The content has to be picked in the provider's UI; pass [intent] to [handleResult].
         */
        data class RequestUi<out T>(val intent: Intent) : Result<T>()
    }
}

/*
 * Gives the SDK one place to swap coroutine dispatchers: main, default, IO and unconfined each
 * forward to the current DispatcherProvider. The default provider returns the standard
 * Dispatchers, and set replaces it, for example with test dispatchers. The getters read the
 * provider on every access, so a dispatcher fetched and held earlier is not changed by a later
 * set.
 */
package com.fenriro.sdk.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Wrapper provider for all dispatchers used in Coroutines.
 *
 * Can be overridden with mock to write tests on coroutines.
 */
object CoroutineDispatcherProvider {

    /**
     * Generic dispatchers for coroutines-based calls.
     */
    interface DispatcherProvider {
        val main: CoroutineDispatcher
        val default: CoroutineDispatcher
        val io: CoroutineDispatcher
        val unconfined: CoroutineDispatcher
    }

    /**
     * Volatile, so a provider set on one thread is seen by getters on other threads.
     */
    @Volatile
    private var provider: DispatcherProvider = DefaultProvider()
    fun set(provider: DispatcherProvider) {
        CoroutineDispatcherProvider.provider = provider
    }

    val main: CoroutineDispatcher
        get() = this.provider.main

    val default: CoroutineDispatcher
        get() = this.provider.default

    val IO: CoroutineDispatcher
        get() = this.provider.io

    val unconfined: CoroutineDispatcher
        get() = this.provider.unconfined

    private class DefaultProvider : DispatcherProvider {
        override val main: MainCoroutineDispatcher = Dispatchers.Main
        override val default: CoroutineDispatcher = Dispatchers.Default
        override val io: CoroutineDispatcher = Dispatchers.IO
        override val unconfined: CoroutineDispatcher = Dispatchers.Unconfined
    }
}

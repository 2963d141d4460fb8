package com.fenriro.sdk.playback.internal.utils

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** Makes threads that run with [priority] (e.g. Thread.MAX_PRIORITY for audio decoding). */
internal class PrioritizedThreadFactory(private val priority: Int) : ThreadFactory {

    private val counter = AtomicInteger(0)

    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, "PrioritizedThread-${counter.incrementAndGet()}").also {
            it.priority = priority
        }
}

package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.util.Stack

/**
 * Suppressed because inlining this thin wrapper gives no performance gain.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun Flow<Stack<AudioBrowserState>>.mapTypeActions(): Flow<AudioBrowserState?> {
    return TypeActionMapFlow(this)
}

// Emits the top of each stack from the upstream flow, or null for an empty stack.
internal class TypeActionMapFlow(
    private val upstream: Flow<Stack<AudioBrowserState>>,
) : Flow<AudioBrowserState?> {

    /**
     * Each collect starts a new upstream collection, emitting once per upstream stack, in order.
     */
    override suspend fun collect(collector: FlowCollector<AudioBrowserState?>) {
        upstream.collect(TypeActionMapCollector<Stack<AudioBrowserState>>(collector))
    }
}

/*
 * Forwards the top state of each upstream stack downstream, or null when a stack is empty.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import kotlinx.coroutines.flow.FlowCollector
import java.util.Stack

internal class TypeActionMapCollector<T>(
    private val downstream: FlowCollector<AudioBrowserState?>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val stack = value as Stack<AudioBrowserState>
        // The emptiness check comes first because peek() throws EmptyStackException on an empty
        // stack.
        downstream.emit(if (stack.isNotEmpty()) stack.peek() else null)
    }
}

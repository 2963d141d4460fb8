/*
 * Exposes connection state as a StateFlow, with explicit start and stop listening calls.
 */
package com.fenriro.sdk.core.data

import kotlinx.coroutines.flow.StateFlow

interface ConnectionManager {
    val hasConnection: StateFlow<ConnectionState>

    fun startListenConnectionChanges()
    fun stopListenConnectionChanges()
}

package com.fenriro.sdk.core.data

/**
 * Internet connection state. UNDEFINED until the first check.
 */
enum class ConnectionState {
    UNDEFINED,
    CONNECTED,
    DISCONNECTED;

    /**
     * Only CONNECTED counts as connected; UNDEFINED does not.
     */
    fun isConnected(): Boolean = this == CONNECTED
}

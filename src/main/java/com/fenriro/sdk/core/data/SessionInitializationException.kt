package com.fenriro.sdk.core.data

/**
 * Thrown when the storage of a session can not be prepared.
 */
class SessionInitializationException(message: String) : IllegalStateException(message)

package com.fenriro.sdk.core.session

import com.fenriro.sdk.core.data.SessionParamsProvider
import java.io.File

/**
 * Keeps the in-memory state [T] of one screen's session in step with the session params file.
 */
abstract class SessionProvider<T>(
    private val sessionParamsProvider: SessionParamsProvider
) {

    /**
     * The session params file, asked from the provider each time, so it follows the current
     * draft.
     */
    protected val sessionParamsFile: File
        get() = sessionParamsProvider.sessionParamsFile

    abstract val currentSession: T

    /**
     * Removes the session data from the file and the current session.
     */
    abstract fun clearSession()

    /**
     * Reads the current session again from the file.
     */
    abstract fun updateCurrentSessionData()
}

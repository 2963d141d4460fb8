package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.Session
import java.util.Stack

/**
 * Tells how drafts are restored: several drafts, or one draft given by its session stack.
 */
internal sealed class DraftRestoreParams {
    object MultipleDrafts : DraftRestoreParams()

    /**
     * A single draft to restore
     *
     * @param sessionStack Stack of sessions to restore
     * @param forceRestore Whether restoration is forced
     */
    data class SingleDraft(
        val sessionStack: Stack<Session>,
        val forceRestore: Boolean
    ) : DraftRestoreParams()
}

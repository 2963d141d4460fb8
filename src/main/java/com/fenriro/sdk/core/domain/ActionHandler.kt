package com.fenriro.sdk.core.domain

/**
 * Decides whether a user action runs.
 */
interface ActionHandler {

    /**
     * Runs [action] if the handler allows it now.
     *
     * @return true if [action] was run
     */
    fun handle(action: () -> Unit): Boolean
}

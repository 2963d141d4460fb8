/*
 * Single-method callback that reports, as a boolean, whether an interaction is ready.
 */
package com.fenriro.sdk.veui.ui.interaction

interface OnInteractionReadyListener {
    fun onInteractionReady(isReady: Boolean)
}

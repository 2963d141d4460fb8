package com.fenriro.sdk.cameraui.ui

// Action that does nothing
internal object NoOpActionOne : Function0<Unit> {
    /**
     * This returns Unit at once for callers that need a callback with no effect.
     */
    override fun invoke() = Unit
}

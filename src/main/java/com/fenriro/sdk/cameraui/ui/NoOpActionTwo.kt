package com.fenriro.sdk.cameraui.ui

// Action that does nothing
internal object NoOpActionTwo : Function0<Unit> {
    /**
     * Like NoOpActionOne, invoking this has no side effects.
     */
    override fun invoke() = Unit
}

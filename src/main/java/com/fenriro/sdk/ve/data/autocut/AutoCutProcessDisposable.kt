/*
 * Cooperative cancellation flag: processing polls the callback and should stop once dispose()
 * makes it return false.
 */
package com.fenriro.sdk.ve.data.autocut

class AutoCutProcessDisposable {

    @Volatile
    private var shouldContinueProcessing = true

    fun dispose() {
        shouldContinueProcessing = false
    }

    fun provideCallback(): () -> Boolean {
        // The lambda reads the field on each call instead of capturing its current value.
        return { shouldContinueProcessing }
    }
}

package com.fenriro.sdk.audiobrowser.ui

import kotlinx.coroutines.delay

/**
 * Suspends for 300 ms. Cancelling the calling coroutine ends the wait early.
 */
private suspend fun awaitProgressDelay() {
    // Wait before the progress is shown
    delay(300)
}

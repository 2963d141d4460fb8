package com.fenriro.sdk.core.ui.ext

import android.os.Handler

/**
 * Execute given block after given delay
 */
fun Handler.postAfter(delayMillis: Long, action: () -> Unit) {
    // The wrapping Runnable is not returned, so removeCallbacks cannot target it. Only clearing
    // all callbacks removes it.
    postDelayed({ action() }, delayMillis)
}

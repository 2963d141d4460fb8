/*
 * Registers a DelayedTextListener, bound to this EditText, as its text watcher.
 */
package com.fenriro.sdk.core.ext

import android.widget.EditText

fun EditText.setDelayedTextListener(delayMs: Long, callback: (text: String) -> Unit) {
    addTextChangedListener(DelayedTextListener(delayMs, callback, this))
}

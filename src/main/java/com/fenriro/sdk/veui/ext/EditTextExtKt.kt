/*
 * Switches an EditText into editing (enabled, cursor, focus) and out of it (no cursor, no hint).
 */
package com.fenriro.sdk.veui.ext

import android.widget.EditText

internal fun EditText.finishEdit() {
    this.isCursorVisible = false
    this.hint = ""

    this.clearComposingText()
}

internal fun EditText.startEdit() {
    this.isEnabled = true
    this.isCursorVisible = true
    this.requestFocus()
}

/*
 * Keeps an EditText within limit lines by saving the text before each edit and restoring it when
 * the edit pushes lineCount past limit. The EditText is held only weakly.
 */
package com.fenriro.sdk.veui.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference

open class LimitTextWatcher(
    owner: EditText,
    private val limit: Int = 1
) : TextWatcher {
    protected val weakOwner = WeakReference(owner)
    private var lastValue = ""

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        lastValue = s.toString()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val owner = weakOwner.get() ?: return
        if (owner.lineCount > limit) {
            // For example, typing a newline after "ab" gives selectionStart 3, so after "ab" is
            // restored the cursor goes back to 2.
            val selection = (owner.selectionStart - 1).coerceAtLeast(0)
            owner.setText(lastValue.toCharArray(), 0, lastValue.length)
            owner.setSelection(if (selection >= owner.length()) owner.length() else selection)
        }
    }

    override fun afterTextChanged(s: Editable?) = Unit
}

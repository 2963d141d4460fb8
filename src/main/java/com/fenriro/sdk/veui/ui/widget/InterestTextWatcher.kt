/*
 * After the base limit handling, each edit resizes the interest field, refreshes its hint, sends
 * the text as a query (empty for null) and reports readiness only while text is non-empty.
 */
package com.fenriro.sdk.veui.ui.widget

import androidx.appcompat.widget.AppCompatEditText
import com.fenriro.sdk.veui.ui.LimitTextWatcher

internal class InterestTextWatcher(
    private val view : InterestView,
    text : AppCompatEditText
) : LimitTextWatcher(text) {
    override fun onTextChanged(sequence : CharSequence?, start : Int, before : Int, count : Int) {
        super.onTextChanged(sequence, start, before, count)

        view.binding.interestEditView.apply {
            applySize(this, sequence)
        }
        view.updateHint()
        view.interestQueryListener?.sendQuery(sequence?.toString().orEmpty())
        view.sendViewReadyCallback(!sequence.isNullOrEmpty())
    }
}

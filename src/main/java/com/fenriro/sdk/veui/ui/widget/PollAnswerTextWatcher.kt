package com.fenriro.sdk.veui.ui.widget

import android.widget.EditText

import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.LimitTextWatcher

/**
 * Poll answer legths follows diff styling rules. Answers with length of 4 and less
 * should have bigger font ([R.dimen.interaction_poll_max_text_size])
 * than over 4 symblols (([R.dimen.interaction_poll_min_text_size]))
 */
internal class PollAnswerTextWatcher(textField: EditText) : LimitTextWatcher(
    textField,
    textField.context.resources.getInteger(R.integer.interaction_poll_answer_lines_limit)
) {

    /**
     * Answer fields keep the question's line limit behaviour and also resize their text by answer
     * length.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
        // Skipped once the field behind weakOwner is gone. Sizing uses s, the text after this
        // edit.
        weakOwner.get()?.also { textField -> applyTextSize(textField, s) }
    }
}

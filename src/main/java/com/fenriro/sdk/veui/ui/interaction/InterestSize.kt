/*
 * Maps a text's length to one of four size steps, each carrying a length border and dimension
 * resource ids for text size and padding. findBestSize picks the step for a given text, and
 * callers read the two resource ids from the result.
 */
package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.veui.R

enum class InterestSize(val lengthBorder: Int, val textSizeResId: Int, val paddingResId: Int) {
    SIZE1(
        16,
        R.dimen.interaction_interest_text_size_1,
        R.dimen.interaction_interest_padding_1
    ),
    SIZE2(
        22,
        R.dimen.interaction_interest_text_size_2,
        R.dimen.interaction_interest_padding_2
    ),
    SIZE3(
        30,
        R.dimen.interaction_interest_text_size_3,
        R.dimen.interaction_interest_padding_3
    ),
    SIZE4(
        40,
        R.dimen.interaction_interest_text_size_4,
        R.dimen.interaction_interest_padding_4
    );

    companion object {

        /**
         * Each step covers lengths up to its own border: 25 characters exceeds 16 and 22 but not
         * 30, so the result is SIZE3. Null text and anything over 40 fall back to SIZE1.
         */
        fun findBestSize(text: CharSequence?): InterestSize = when {
            text == null -> SIZE1
            text.length > SIZE1.lengthBorder ->
                when {
                    text.length > SIZE2.lengthBorder ->
                        when {
                            text.length > SIZE3.lengthBorder -> if (text.length > SIZE4.lengthBorder) SIZE1 else SIZE4
                            else -> SIZE3
                        }
                    else -> SIZE2
                }
            else -> SIZE1
        }
    }
}

/*
 * Diff rules for the quiz list: two rows are the same item when their ids match, and unchanged
 * when the QuizParams objects are equal.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.recyclerview.widget.DiffUtil

internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<QuizParams>() {
    override fun areItemsTheSame(oldItem: QuizParams, newItem: QuizParams): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: QuizParams, newItem: QuizParams): Boolean {
        return oldItem == newItem
    }
}

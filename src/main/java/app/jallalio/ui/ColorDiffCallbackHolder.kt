/*
 * Compares color resource ids by plain integer equality for both identity and contents, so a
 * changed id is an insert and a removal, not an in-place change.
 */
package app.jallalio.ui

import androidx.recyclerview.widget.DiffUtil

/**
 * Single shared DiffUtil callback instance for color lists.
 */
object ColorDiffCallbackHolder {
    val diffCallback: DiffUtil.ItemCallback<Int> = object : DiffUtil.ItemCallback<Int>() {
        override fun areContentsTheSame(oldColor: Int, newColor: Int): Boolean =
            oldColor == newColor

        override fun areItemsTheSame(oldColor: Int, newColor: Int): Boolean =
            oldColor == newColor
    }
}

package fakes

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The item of this list at [position], scrolled into view and laid out, as a person finds it. */
fun RecyclerView.item(position: Int): View {
    if (findViewHolderForAdapterPosition(position) == null) scrollToPosition(position)
    waitFor { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

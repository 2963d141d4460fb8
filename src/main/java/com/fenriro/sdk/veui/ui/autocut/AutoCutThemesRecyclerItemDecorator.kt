package com.fenriro.sdk.veui.ui.autocut

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.R

class AutoCutThemesRecyclerItemDecorator(context: Context) : RecyclerView.ItemDecoration() {

    private val startSpacing = context.resources.getDimensionPixelSize(R.dimen.auto_cut_recycler_start_spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Only the view at adapter position 0 gets a left offset. All other views keep the
        // offsets set by super.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = startSpacing
        }
    }
}

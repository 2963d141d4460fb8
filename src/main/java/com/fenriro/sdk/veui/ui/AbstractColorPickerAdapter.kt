/*
 * Pages a list of colors through a ViewPager, placing up to countOnPage checkable color views per
 * page in a horizontal ConstraintLayout chain. Subclasses decide how each view looks through
 * setupPickerAppearance. Selection is tracked as an index into the list; both check and a tap
 * update it and call notifyDataSetChanged, and because getItemPosition returns POSITION_NONE the
 * pager rebuilds its pages so the activated state is redrawn. Taps also report the chosen item
 * through onColorPickerClicked.
 */
package com.fenriro.sdk.veui.ui

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.PagerAdapter
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.widget.CheckableColorView
import kotlin.math.ceil

internal abstract class AbstractColorPickerAdapter<T>(private val colors: List<T>, private val countOnPage: Int) : PagerAdapter() {
    var onColorPickerClicked: (T) -> Unit = {}

    /**
     * -1 means nothing is checked; indexOf also returns -1 for an item not in the list, so
     * checking an unknown item clears the selection, and with duplicates only the first occurrence
     * can be marked.
     */
    private var checkedIndex = -1

    private fun ConstraintSet.connectBetween(first: Int, second: Int) {
        connect(second, ConstraintSet.LEFT, first, ConstraintSet.RIGHT)
    }

    private fun ConstraintSet.connectToLeftSide(viewId: Int) {
        connect(
            viewId, ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID, ConstraintSet.LEFT
        )
    }

    private fun ConstraintSet.connectToRightSide(viewId: Int) {
        connect(
            viewId, ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
        )
    }

    fun check(colorPicker: T) {
        checkedIndex = colors.indexOf(colorPicker)
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, objView: Any) {
        val view = objView as View
        // The object is the layout returned by instantiateItem, so it is removed directly.
        container.removeView(view)
    }

    override fun getCount(): Int {
        // Rounds up so a partial last page counts: 10 colors at 4 per page gives ceil(2.5) = 3
        // pages.
        return ceil(colors.size.toDouble() / countOnPage).toInt()
    }

    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): ConstraintLayout {
        val layout = ConstraintLayout(container.context).apply {
            layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // Colors of this page: at most countOnPage items starting at the page offset
        val startIndex = position * countOnPage
        // The last page may be short: with 10 colors at 4 per page, page 2 starts at 8 and
        // endIndex is min(11, 9) = 9.
        val endIndex = (startIndex + countOnPage - 1).coerceAtMost(colors.lastIndex)

        val childViews = colors.slice(startIndex..endIndex).mapIndexed { index, colorPicker ->
            CheckableColorView(layout.context).also {
                val childSizePx = it.resources.getDimensionPixelSize(R.dimen.editor_text_color_item_size)
                it.layoutParams = ConstraintLayout.LayoutParams(childSizePx, childSizePx)
                it.id = View.generateViewId()
                it.tag = colorPicker
                setupPickerAppearance(it, colorPicker)
                it.setOnClickListener(onColorClickListener)
                // Compares the absolute list index, since mapIndexed counts from 0 within this
                // page only.
                it.isActivated = index + startIndex == checkedIndex
            }
        }

        childViews.forEach(layout::addView)

        // Constraints refer to view ids, which is why each child got a generated id above; cloning
        // starts from the layout's current children.
        val layoutIds = childViews.map { view -> view.id }
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        // With a single view on the page, both the left and the right pin apply to that view.
        constraintSet.connectToLeftSide(layoutIds.first())
        constraintSet.connectToRightSide(layoutIds.last())
        layoutIds.zipWithNext().forEach { (first, second) ->
            constraintSet.connectBetween(first, second)
        }
        // A spread chain spaces the views evenly across the page width; no weights are given.
        constraintSet.createHorizontalChain(
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT,
            layoutIds.toIntArray(),
            null,
            ConstraintSet.CHAIN_SPREAD
        )
        constraintSet.applyTo(layout)
        val padding =
            layout.context.resources.getDimensionPixelSize(R.dimen.editor_text_viewpager_horizontal_padding)
        layout.setPadding(padding, 0, padding, 0)
        container.addView(layout)
        return layout
    }

    private val onColorClickListener = View.OnClickListener { view ->
        val checkedColor = view.tag as T
        checkedIndex = colors.indexOf(checkedColor)
        // The selection and the pages are refreshed before the listener is told of the new color.
        notifyDataSetChanged()
        onColorPickerClicked.invoke(checkedColor)
    }

    /**
     * Each page is keyed by its own layout, which instantiateItem returns.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    abstract fun setupPickerAppearance(view: CheckableColorView, params: T)
}

/*
 * Displays PipLayoutAction items as TitledImageView cells sized so three fit across the given
 * width, and reports a tapped action to onActionClicked. Each holder stores its bound action in
 * the view tag, and the click listener set once at creation reads it back, so a recycled view
 * reports the item it currently shows.
 */
package com.fenriro.sdk.cameraui.ui.pip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.domain.PipLayoutAction
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.widget.TitledImageView

class PipActionAdapter(
    private val widthOfLayout: Int,
    internal val onActionClicked: (PipLayoutAction) -> Unit
) : ListAdapter<PipLayoutAction, AbstractViewHolder<out PipLayoutAction>>(DIFF_CALLBACK) {
    init {
        setHasStableIds(true)
    }

    /**
     * Ids follow equality through hashCode widened to Long, so equal actions share an id.
     */
    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    override fun onBindViewHolder(
        holder: AbstractViewHolder<out PipLayoutAction>,
        position: Int
    ) = (holder as AbstractViewHolder<PipLayoutAction>).onBind(getItem(position))

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<PipLayoutAction> =
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pip_action, parent, false)
            .apply {
                val params = layoutParams as ViewGroup.LayoutParams
                // Each cell gets a third of widthOfLayout, less its own start and end margins,
                // using integer division: a width of 1000 with 8px margins gives 333 - 8 - 8 =
                // 317. Params without margins count as zero margins.
                params.width =
                    widthOfLayout / NUM_LAYOUT_ACTIONS - ((this.layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0) - ((this.layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0)
                layoutParams = params
            }
            .let(::ActionViewHolder)

    inner class ActionViewHolder(view: View) :
        AbstractViewHolder<PipLayoutAction>(view) {

        private val actionView = view as TitledImageView

        init {
            // The action is read from the tag set in onBind; before any bind the tag is not an
            // action, and taps are ignored.
            actionView.setOneFirePerIntervalClickListener { v ->
                (v.tag as? PipLayoutAction)?.let { onActionClicked(it) }
            }
        }

        override fun onBind(data: PipLayoutAction) {
            actionView.setImageResource(data.iconRes)
            actionView.setDescription(actionView.context.getString(data.stringRes))
            actionView.tag = data
        }
    }

    companion object {
        private const val NUM_LAYOUT_ACTIONS = 3
    }
}

/**
 * This is private to the file, so the same name in PipLayoutAdapter does not clash. Identity and
 * contents both use equality, so an action whose fields change is seen as a removal plus an
 * insertion, not an in-place update.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PipLayoutAction>() {
    override fun areContentsTheSame(oldItem: PipLayoutAction, newItem: PipLayoutAction): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: PipLayoutAction, newItem: PipLayoutAction): Boolean {
        return oldItem == newItem
    }
}

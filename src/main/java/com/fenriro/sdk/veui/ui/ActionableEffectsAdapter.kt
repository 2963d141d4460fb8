/*
 * Binds a list of Effect items into RecyclerView rows and picks one of three row layouts from each
 * effect's typeId. ListAdapter diffs each submitted list with DIFF_CALLBACK. getItemViewType
 * passes typeId to onCreateViewHolder, which inflates an ActionableEffectView row and wraps it in
 * a holder. onBindViewHolder then hands the item to that holder's onBind. Set effectCallback
 * before rows are created and imageLoader before they are bound.
 */
package com.fenriro.sdk.veui.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.widget.ActionableEffectView
import com.fenriro.sdk.veui.ui.widget.ActionableViewCallback

class ActionableEffectsAdapter :
    ListAdapter<Effect, AbstractViewHolder<Effect>>(DIFF_CALLBACK) {

    /**
     * Only onCreateViewHolder reads this, so each holder keeps the value it had when created, and
     * a later reassignment does not reach existing rows.
     */
    var effectCallback: ActionableViewCallback? = null
    /**
     * The inner holders read this on every bind, and no thumbnail is loaded while it is null.
     */
    var imageLoader: ImageLoader? = null

    inner class EffectViewHolder(
        view: View,
        private val actionCallback: ActionableViewCallback?
    ) : AbstractViewHolder<Effect>(view) {
        private val effectView = view as ActionableEffectView

        override fun onBind(data: Effect) {
            with(effectView) {
                effect = data

                // The load is skipped when previewUri is null or no imageLoader is set.
                data.previewUri?.let {
                    imageLoader?.loadThumbnail(
                        binding.effectImageView,
                        it,
                        com.fenriro.sdk.core.ui.R.drawable.bg_effect_placeholder,
                        com.fenriro.sdk.core.ui.R.drawable.bg_effect_error
                    )
                }
                callback = actionCallback
            }
        }
    }

    /**
     * Binds the same fields as EffectViewHolder and also shows or hides the download button and
     * the download animation.
     */
    inner class MaskViewHolder(
        view: View,
        private val actionCallback: ActionableViewCallback?
    ) : AbstractViewHolder<Effect>(view) {
        private val effectView = view as ActionableEffectView

        override fun onBind(data: Effect) {
            with(effectView) {
                effect = data

                data.previewUri?.let {
                    imageLoader?.loadThumbnail(
                        binding.effectImageView,
                        it,
                        com.fenriro.sdk.core.ui.R.drawable.bg_effect_placeholder,
                        com.fenriro.sdk.core.ui.R.drawable.bg_effect_error
                    )
                }
                callback = actionCallback

                // Holders are recycled, so both views are set on every bind. A local effect hides
                // both, a remote effect that is downloading shows only the animation, and any
                // other remote effect shows only the download button.
                if (data.isLocal) {
                    binding.effectDownloadBtn.visibility = View.GONE
                    binding.downloadingAnimationView.visibility = View.GONE
                } else {
                    binding.downloadingAnimationView.visibility = if (data.isDownloading) View.VISIBLE else View.GONE
                    if (!data.isDownloading) {
                        binding.effectDownloadBtn.visibility = View.VISIBLE
                    } else {
                        binding.effectDownloadBtn.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Returns typeId unchanged, and onCreateViewHolder accepts only 2002, 2001 and 1001.
     */
    override fun getItemViewType(position: Int): Int {
        return currentList[position].typeId
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<Effect>, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<Effect> =
        when (viewType) {
            2002 -> {
                EffectViewHolder(
                    parent.context.layoutInflater.inflate(
                        R.layout.item_actionable_time_effect,
                        parent,
                        false
                    ),
                    effectCallback
                )
            }
            2001 -> {
                EffectViewHolder(
                    parent.context.layoutInflater.inflate(
                        R.layout.item_actionable_visual_effect,
                        parent,
                        false
                    ),
                    effectCallback
                )
            }

            1001 -> {
                MaskViewHolder(
                    parent.context.layoutInflater.inflate(
                        R.layout.item_actionable_mask_effect,
                        parent,
                        false
                    ),
                    effectCallback
                )
            }
            else -> {
                // A list item with any other typeId reaches here and makes row creation throw.
                throw IllegalArgumentException("Unknown view type")
            }
        }

    /**
     * Submits an empty list and then also calls notifyDataSetChanged, so the whole list redraws
     * instead of waiting only on the diff.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun clear() {
        submitList(emptyList())
        notifyDataSetChanged()
    }
}

/*
 * Lists transition effects as checkable tiles, each with a thumbnail image, an optional title and
 * an activated state while checked. The provider bound to a tile is stored in the clickable
 * parent's tag. Each holder sets one click listener in init, which reads the tag back and reports
 * the chosen transition to onTransitionSelected. DIFF_CALLBACK matches items by their clazz and
 * counts contents as unchanged whenever the checked flag is equal.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.veui.databinding.ItemTransitionBinding

internal class TransitionsAdapter(
    private val onTransitionSelected: (effectClazz: TransitionEffectProvider<EffectDrawable>) -> Unit
) : ListAdapter<CheckableData<TransitionEffectProvider<EffectDrawable>>, AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>>>(DIFF_CALLBACK) {

    init {
        setHasStableIds(true)
    }

    /**
     * The id is the hashCode of the whole CheckableData item, not of the provider alone.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>> {
        val binding = ItemTransitionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TransitionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>>, position: Int) {
        holder.onBind(getItem(position))
    }

    internal inner class TransitionViewHolder(private val viewBinding: ItemTransitionBinding) :
        AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>>(viewBinding.root) {

        init {
            with(viewBinding) {
                // The listener is set once per holder rather than on each bind; reading the tag
                // lets it serve whatever item the holder is later bound to. A null or non-provider
                // tag makes the click do nothing.
                transitionParent.setOneFirePerIntervalClickListener { view ->
                    @Suppress("UNCHECKED_CAST")
                    val clazz = view.tag as? TransitionEffectProvider<EffectDrawable> ?: return@setOneFirePerIntervalClickListener

                    onTransitionSelected(clazz)
                }
            }
        }

        override fun onBind(data: CheckableData<TransitionEffectProvider<EffectDrawable>>) {
            val dataItem = data.data

            with(viewBinding) {
                transitionItemThumb.isActivated = data.checked
                transitionItemImage.setImageResource(dataItem.thumbRes)

                // A titleRes of 0 means the tile has no title, so the title view is hidden and
                // setText is skipped, since 0 is not a valid resource id.
                transitionItemTitle.isVisible = dataItem.titleRes != 0
                transitionItemTitle.isActivated = data.checked

                if (dataItem.titleRes != 0) {
                    transitionItemTitle.setText(dataItem.titleRes)
                }

                // The click listener set in init reads this tag to find the provider.
                transitionParent.tag = dataItem
            }
        }
    }
}

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<TransitionEffectProvider<EffectDrawable>>>() {

    override fun areItemsTheSame(
        oldItem: CheckableData<TransitionEffectProvider<EffectDrawable>>,
        newItem: CheckableData<TransitionEffectProvider<EffectDrawable>>
    ) = oldItem.data.clazz == newItem.data.clazz

    // Only the checked flag is compared, so a provider whose thumbnail or title changes while its
    // clazz and checked state stay the same is not rebound.
    override fun areContentsTheSame(
        oldItem: CheckableData<TransitionEffectProvider<EffectDrawable>>,
        newItem: CheckableData<TransitionEffectProvider<EffectDrawable>>
    ) = oldItem.checked == newItem.checked
}

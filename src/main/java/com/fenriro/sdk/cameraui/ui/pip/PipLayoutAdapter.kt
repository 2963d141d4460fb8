/*
 * Displays PipLayoutSettings choices, each wrapped in CheckableData, and marks checked items with
 * an image border and a selected description. Taps on an item's parent view pass the unwrapped
 * setting to onLayoutClicked. The setting is read from the tag that onBind stores, so the one
 * listener per holder serves every item it is later bound to.
 */
package com.fenriro.sdk.cameraui.ui.pip

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.cameraui.databinding.ItemPipLayoutBinding
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

class PipLayoutAdapter(
    internal val onLayoutClicked: (PipLayoutSettings) -> Unit
) : ListAdapter<CheckableData<PipLayoutSettings>, AbstractViewHolder<CheckableData<PipLayoutSettings>>>(DIFF_CALLBACK) {

    init {
        setHasStableIds(true)
    }

    /**
     * The id hashes the whole wrapper, not just the setting, so equal wrappers share an id.
     */
    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    override fun onBindViewHolder(
        holder: AbstractViewHolder<CheckableData<PipLayoutSettings>>,
        position: Int
    ) = holder.onBind(getItem(position))

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<CheckableData<PipLayoutSettings>> =
        ItemPipLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            .let(::ActionViewHolder)

    inner class ActionViewHolder(val binding: ItemPipLayoutBinding) :
        AbstractViewHolder<CheckableData<PipLayoutSettings>>(
            binding.root
        ) {

        init {
            // Taps are ignored until onBind has put a PipLayoutSettings in the tag.
            binding.pipLayoutSettingParent.setOneFirePerIntervalClickListener { v ->
                (v.tag as? PipLayoutSettings)?.let { onLayoutClicked(it) }
            }
        }

        override fun onBind(data: CheckableData<PipLayoutSettings>) {
            val pipSetting = data.data

            // The checked flag drives both the image border and the description's selected state,
            // so a state-based text style can follow the choice.
            binding.pipLayoutSettingImage.drawBorder = data.checked
            binding.pipLayoutSettingImage.setImageResource(pipSetting.iconRes)
            binding.pipLayoutSettingDescription.isSelected = data.checked
            binding.pipLayoutSettingDescription.setText(pipSetting.stringRes)
            // Only the setting is stored, so the click callback never receives the checked flag.
            binding.pipLayoutSettingParent.tag = pipSetting
        }
    }
}

/**
 * Both callbacks compare the whole wrapper, so an item counts as the same only when it equals the
 * old one, and the contents of a matched pair never differ.
 */
private val DIFF_CALLBACK =
    object : DiffUtil.ItemCallback<CheckableData<PipLayoutSettings>>() {
        override fun areContentsTheSame(
            oldItem: CheckableData<PipLayoutSettings>,
            newItem: CheckableData<PipLayoutSettings>
        ): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(
            oldItem: CheckableData<PipLayoutSettings>,
            newItem: CheckableData<PipLayoutSettings>
        ): Boolean {
            return oldItem == newItem
        }
    }

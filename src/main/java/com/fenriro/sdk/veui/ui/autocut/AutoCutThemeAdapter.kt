/*
 * Lists auto cut themes, each with a cover image, a track name and a checked highlight. Full binds
 * go through ViewHolder.bind, which ends in bindSelectedState. Payload binds call only
 * bindSelectedState, so the cover is not loaded again. Tapping an unchecked item passes its theme
 * to onThemeApply.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemAutocutThemeBinding

class AutoCutThemeAdapter(
    private val onThemeApply: (AutoCutTheme) -> Unit,
    private val imageLoader: ImageLoader
) : ListAdapter<CheckableData<AutoCutTheme>, AutoCutThemeAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ItemAutocutThemeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).let {
            ViewHolder(it)
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payloads, super performs a full bind through the two-argument override.
        // Otherwise only the first payload is inspected: true refreshes the selection state, and
        // any other value leaves the view unchanged.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            when (payloads[0]) {
                true -> holder.bindSelectedState(getItem(position))
            }
        }
    }

    inner class ViewHolder(private val binding: ItemAutocutThemeBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CheckableData<AutoCutTheme>) {
            imageLoader.loadImage(
                binding.autocutThemeImage,
                Uri.parse(item.data.trackCoverUrl),
                placeholderRes = R.drawable.auto_cut_theme_cover,
                cornerRadiusPx = binding.root.resources.getDimensionPixelSize(R.dimen.auto_cut_image_corner_radius),
            )

            binding.themeTitle.text = item.data.trackName
            bindSelectedState(item)
        }

        fun bindSelectedState(item: CheckableData<AutoCutTheme>) {
            // The listener is replaced on every bind so that it sees the latest item, and taps on
            // an already checked item do nothing.
            binding.root.setOneFirePerIntervalClickListener {
                if (!item.checked) {
                    onThemeApply(item.data)
                }
            }
            // A checked item gets a border and neutralLight text, while an unchecked one gets no
            // border and neutralLightOpacity70 text.
            binding.autocutThemeImage.drawBorder = item.checked
            binding.themeTitle.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (item.checked) com.fenriro.sdk.core.ui.R.color.neutralLight else com.fenriro.sdk.core.ui.R.color.neutralLightOpacity70
                )
            )
        }
    }
}

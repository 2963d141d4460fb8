/*
 * Items match by reference only, so a new instance with equal content counts as a different item
 * and is removed and inserted rather than rebound. Content is compared with equals.
 */
package com.fenriro.sdk.veui.ui.sticker

import androidx.recyclerview.widget.DiffUtil

internal val DIFF_CALLBACK: DiffUtil.ItemCallback<StickerStatus> =
    object : DiffUtil.ItemCallback<StickerStatus>() {
        override fun areItemsTheSame(
            oldItem: StickerStatus,
            newItem: StickerStatus
        ): Boolean {
            return oldItem === newItem
        }

        override fun areContentsTheSame(
            oldItem: StickerStatus,
            newItem: StickerStatus
        ): Boolean {
            return oldItem == newItem
        }
    }

/*
 * Tells DiffUtil how to compare gallery resources: an item's identity is its source URI, and it
 * counts as changed when its album or validation result differs.
 */
package com.fenriro.sdk.gallery.ui

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.gallery.data.GalleryResource

val DIFF_CALLBACK = object : DiffUtil.ItemCallback<GalleryResource>() {

    override fun areItemsTheSame(oldItem: GalleryResource, newItem: GalleryResource) =
        oldItem.sourceUri == newItem.sourceUri

    override fun areContentsTheSame(oldItem: GalleryResource, newItem: GalleryResource) =
        oldItem.album == newItem.album &&
                oldItem.validationResult == newItem.validationResult

    // DiffUtil calls this only for same-URI items whose contents differ. An album-only change gets
    // the default null payload, which makes the adapter rebind the whole item.
    override fun getChangePayload(
        oldItem: GalleryResource,
        newItem: GalleryResource
    ): Any? {
        // A changed validation result is delivered as a partial-update payload
        val validationResultChanged = oldItem.validationResult != newItem.validationResult
        return if (validationResultChanged) {
            newItem
        } else {
            super.getChangePayload(oldItem, newItem)
        }
    }
}

/*
 * Lists gallery resources as checkable thumbnails and diffs submitted lists by source URI. Binding
 * loads a valid file's thumbnail through the optional image loader, or shows a fixed drawable,
 * then stores the item in the row's tag. A click handler installed once per holder reads that tag
 * and runs validity and checked-state checks before handing the item to the selection callback.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.cameraui.R as CR
import com.fenriro.sdk.cameraui.databinding.ItemSimpleGalleryThumbBinding
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.core.media.gallery.Video
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar

internal class CheckableGalleryAdapter(
    private val imageLoader: ImageLoader?,
    private val durationFormatter: DurationFormatter?,
    private val onSelectItemCallback: Function1<CheckableSimpleGalleryResource, kotlin.Unit>
) : ListAdapter<CheckableSimpleGalleryResource, CheckableGalleryAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CheckableGalleryAdapter.ViewHolder {
        val binding = ItemSimpleGalleryThumbBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CheckableGalleryAdapter.ViewHolder, position: Int) {
        // Reads currentList directly, so the item comes from the list the ListAdapter diff applied
        // last.
        holder.onBind(currentList[position])
    }

    internal inner class ViewHolder(val binding: ItemSimpleGalleryThumbBinding) :
        AbstractViewHolder<CheckableSimpleGalleryResource>(binding.root) {

        private var isValid = false

        init {
            isValid = true
            containerView.setOneFirePerIntervalClickListener { _ ->
                val data = containerView.tag as? CheckableSimpleGalleryResource ?: return@setOneFirePerIntervalClickListener
                // Shows a snackbar and stops when isValid is false, except for Empty entries,
                // which go on to the check below.
                if (!isValid && data.data !is Empty) {
                    showSnackbar(containerView, CR.string.background_effect_invalid_file)
                    return@setOneFirePerIntervalClickListener
                }
                // Taps on an item that is both checked and uncheckable are dropped before they
                // reach the callback.
                if (data.checked && data.uncheckable) return@setOneFirePerIntervalClickListener
                onSelectItemCallback(data)
            }
        }

        override fun onBind(data: CheckableSimpleGalleryResource) = with(binding) {
            val resource = data.data
            checkableThumbView.apply {
                if (resource is Video) {
                    // Only videos set the duration text; a recycled holder keeps its old text for
                    // other resources, but the line below keeps it hidden.
                    checkableGalleryItemBinding.durationView.text =
                        durationFormatter?.format(resource.duration)
                }
                // Any validation result other than VALID_FILE skips thumbnail loading and shows a
                // fixed drawable instead.
                isValid = resource.validationResultType == MediaValidationResultType.VALID_FILE
                checkableGalleryItemBinding.durationView.isVisible = resource is Video && isValid
                if (isValid) {
                    // The throbber is hidden whether the thumbnail loads or fails.
                    imageLoader?.loadThumbnail(
                        view = checkableGalleryItemBinding.thumbImageView,
                        uri = resource.sourceUri,
                        placeholderRes = R.drawable.bg_image_placeholder_error,
                        onResourceReady = {
                            checkableThumbTrobber.isVisible = false
                        },
                        onFailed = { checkableThumbTrobber.isVisible = false }
                    )
                } else {
                    // Empty resources get the empty-gallery drawable, and every other invalid
                    // resource gets the error placeholder.
                    val placeholderId = when (resource) {
                        is Empty -> CR.drawable.bg_empty_gallery_thumb
                        else -> R.drawable.bg_image_placeholder_error
                    }
                    checkableGalleryItemBinding.thumbImageView.setImageResource(placeholderId)
                    checkableThumbTrobber.isVisible = false
                }
                setResource(data)
                animateScale()
            }
            // The click handler set in init reads this tag, so each tap acts on the item bound
            // last; a tag of any other type makes taps do nothing.
            containerView.tag = data
        }
    }

}

/**
 * A thumb is the same item when it shows the same file; its contents change with the selection.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableSimpleGalleryResource>() {
    // Entries with equal source URIs count as one item, so two entries sharing a URI are treated
    // as the same row.
    override fun areItemsTheSame(
        oldItem: CheckableSimpleGalleryResource,
        newItem: CheckableSimpleGalleryResource
    ): Boolean = oldItem.data.sourceUri == newItem.data.sourceUri

    // Uses the items' equals, so any difference it reports rebinds the row in place instead of
    // moving it.
    override fun areContentsTheSame(
        oldItem: CheckableSimpleGalleryResource,
        newItem: CheckableSimpleGalleryResource
    ): Boolean = oldItem == newItem
}

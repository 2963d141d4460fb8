/*
 * Shows gallery thumbnails in a RecyclerView and lets the user multi-select them, with a radio
 * button that can show each selected item's serial number. The ListAdapter supplies items. A full
 * bind sets the duration label and the validation state. Partial binds use payloads instead: a
 * GalleryResource payload redraws only the validation state, and SELECTION_CHANGED_MARKER
 * refreshes only the checked state. The inner ViewHolders read the adapter's shared selection list
 * and serialNumberVisible flag directly. updateSelection replaces that list and then notifies the
 * affected rows.
 */
package com.fenriro.sdk.gallery.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.yShiftAnimator
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.ItemGalleryThumbnailBinding

internal class GalleryAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val clickCallback: (GalleryResource) -> Unit,
    private val longClickCallback: (View, GalleryResource) -> Unit
) : ListAdapter<GalleryResource, GalleryAdapter.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Holds the current selection as resources paired with their selected indexes; only
     * updateSelection replaces it, and every holder reads it when it refreshes its checked state.
     */
    private val selection = mutableListOf<SelectedGalleryResource>()
    val hasSelection: Boolean
        get() = selection.isNotEmpty()
    /**
     * This is a plain var, so setting it rebinds nothing; holders pick it up on their next full
     * bind or validation redraw.
     */
    var serialNumberVisible: Boolean = false

    init {
        // Stable ids require getItemId to return the same Long for the same item across list
        // updates.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position) ?: return RecyclerView.NO_ID
        val uuid = item.provideThumbId().uuid
        // Folds the 128-bit thumb UUID into one Long by xoring its two 64-bit halves.
        return uuid.leastSignificantBits xor uuid.mostSignificantBits
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item)
        // skipAnimation is true so recycled views jump straight to the final radio position
        // instead of animating.
        holder.setSerialNumberVisibility(serialNumberVisible, true)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind; otherwise each payload is handled on its own
        // and unknown payloads are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            payloads.forEach {
                when (it) {
                    is GalleryResource -> {
                        // The duration label is not touched here, only the thumbnail, radio
                        // container and selection.
                        holder.displayValidationState(it)
                    }

                    SELECTION_CHANGED_MARKER -> {
                        holder.updateSelected()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemGalleryThumbnailBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        // Each holder keeps its own references to the adapter's callbacks.
        return ViewHolder(binding, clickCallback, longClickCallback)
    }

    inner class ViewHolder(
        private val containerViewBinding: ItemGalleryThumbnailBinding,
        private val onItemClicked: (GalleryResource) -> Unit,
        private val onItemLongClicked: (View, GalleryResource) -> Unit
    ) : RecyclerView.ViewHolder(containerViewBinding.root) {

        /**
         * Gives the radio's translationY while serial numbers are shown; it stays 0 while they are
         * hidden.
         */
        private val radioButtonHeight: Float
        private var item: GalleryResource? = null

        init {
            // A click before any bind finds item null and does nothing.
            containerViewBinding.root.setOneFirePerIntervalClickListener {
                item?.let { onItemClicked.invoke(it) }
            }
            containerViewBinding.root.setOnLongClickListener {
                item?.also {
                    onItemLongClicked.invoke(containerViewBinding.root, it)
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                true
            }

            radioButtonHeight = containerViewBinding.root
                .context
                .resources
                .getDimension(com.fenriro.sdk.gallery.R.dimen.gallery_radio_button_height)
        }

        /**
         * Slides the radio from 0 to radioButtonHeight over 250 ms and makes it visible as the
         * slide starts.
         */
        private fun animateMultiSelectFadeIn() {
            val selectRadioAnimator = containerViewBinding.selectRadioBtn.yShiftAnimator(
                0f,
                radioButtonHeight
            )

            arrayOf(selectRadioAnimator).animate(
                250L,
                onAnimationStart = { containerViewBinding.selectRadioBtn.visibility = View.VISIBLE },
                onAnimationEnd = { }
            )
        }

        /**
         * Starts from the current translationY, so a fade-out that cuts into a running fade-in
         * continues from wherever the radio is. INVISIBLE keeps the radio's layout space.
         */
        private fun animateMultiSelectFadeOut() {
            val selectRadioAnimator = containerViewBinding.selectRadioBtn.yShiftAnimator(
                containerViewBinding.selectRadioBtn.translationY,
                0f
            )

            arrayOf(selectRadioAnimator).animate(
                250L,
                onAnimationStart = { },
                onAnimationEnd = { containerViewBinding.selectRadioBtn.visibility = View.INVISIBLE }
            )
        }

        /**
         * Only a selectedIndex above 0 is shown as a number. For example, 3 shows "3", while 0 or
         * an item missing from selection shows an empty label.
         */
        private fun updateSerial(selected: Boolean) {
            if (selected) {
                val index =
                    selection.firstOrNull { it.resource == item }?.selectedIndex ?: -1
                containerViewBinding.selectRadioBtn.setSerialNumber(
                    if (index > 0) index.toString() else ""
                )
            } else {
                containerViewBinding.selectRadioBtn.setSerialNumber("")
            }
            containerViewBinding.selectRadioBtn.invalidate()
        }

        /**
         * A resource that is neither image nor video keeps whatever duration label state the
         * recycled view already had.
         */
        fun bind(item: GalleryResource) {
            this.item = item

            if (item is ImageGalleryResource) {
                containerViewBinding.durationLabelView.isGone = true
            } else if (item is VideoGalleryResource) {
                containerViewBinding.durationLabelView.isVisible = true
                containerViewBinding.durationLabelView.text =
                    durationFormatter.format(item.provideDuration())
            }

            displayValidationState(item)
        }

        fun displayValidationState(newItem: GalleryResource) {
            // Replacing item means later clicks report this newest copy of the resource.
            this.item = newItem
            val resultType = newItem.validationResult

            // No validation result yet: show the placeholder and hide the selection button
            if (resultType == null) {
                containerViewBinding.thumbnailImageView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder)
                containerViewBinding.selectRadioBtnContainer.isVisible = false
            } else {
                // Valid files load their thumbnail and show the selection button, others show the error placeholder
                val isValid = resultType == MediaValidationResultType.VALID_FILE

                if (isValid) {
                    imageLoader.loadThumbnail(
                        containerViewBinding.thumbnailImageView,
                        newItem.sourceUri,
                        errorPlaceholderRes = com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error,
                    )
                    containerViewBinding.selectRadioBtnContainer.isVisible = true
                    // Resets the radio's position without animation, because a recycled view may
                    // still hold another row's translation.
                    setSerialNumberVisibility(serialNumberVisible, skipAnimation = true)
                    updateSelected()
                } else {
                    containerViewBinding.selectRadioBtnContainer.isVisible = false
                    containerViewBinding.thumbnailImageView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error)
                }
            }
        }

        /**
         * With skipAnimation, the final state is set at once: VISIBLE at radioButtonHeight, or
         * INVISIBLE at 0.
         */
        fun setSerialNumberVisibility(visible: Boolean, skipAnimation: Boolean) {
            if (skipAnimation) {
                containerViewBinding.selectRadioBtn.visibility =
                    if (visible) View.VISIBLE else View.INVISIBLE
                containerViewBinding.selectRadioBtn.translationY = if (visible) radioButtonHeight else 0f
            } else {
                if (visible) {
                    animateMultiSelectFadeIn()
                } else {
                    animateMultiSelectFadeOut()
                }
            }
        }

        /**
         * An item counts as selected when any entry's resource equals it, using GalleryResource
         * equality.
         */
        fun updateSelected() {
            item?.also { resource ->
                selection.any { it.resource == resource }.also { selected ->
                    containerViewBinding.selectRadioBtn.updateCheckedState(selected)
                    updateSerial(selected)
                }
            }
        }
    }

    fun updateSelection(selectedItems: List<SelectedGalleryResource>) {
        // Combines old entries that are absent from the new list with all new entries. For
        // example, old [A1,B1] and new [B2,C1] gives [A1,B2,C1], so B is refreshed too when its
        // index changes.
        val selectionDiff = (selection.filter { it !in selectedItems }.toMutableList() + selectedItems)

        selection.run {
            // The selection must be replaced before notifying, because the rebinds read it.
            clear()
            addAll(selectedItems)
        }

        // Maps each source URI string to its adapter position; if two items share a URI, associate
        // keeps the last position.
        val indexMap = currentList
            .withIndex()
            .associate { it.value.sourceUri.toString() to it.index }

        // Entries whose URI is not in the current list are skipped, and each remaining row gets
        // only the selection payload.
        selectionDiff
            .mapNotNull { indexMap[it.resource.sourceUri.toString()] }
            .forEach { notifyItemChanged(it, SELECTION_CHANGED_MARKER) }
    }

    companion object {
        /**
         * An Int marker, so it cannot be confused with the GalleryResource payloads handled in
         * onBindViewHolder.
         */
        private const val SELECTION_CHANGED_MARKER = 1
    }

}

/*
 * Shows the captions being edited as rows, each with a text field and a play button that appears
 * only on the checked row. The diff callback sends a two-flag payload saying whether the checked
 * or the playing state changed, and the payload bind uses it to update focus or the play icon
 * without touching the text. Text typed by the user is kept in captionLabels and preferred over
 * the caption's own text on later binds. Row and text taps call selectItem, and the play button
 * calls playCaption.
 */
package app.jallalio.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.resource.ColorResources
import app.ui.binding.CaptionsEditItemBinding
import captions.CaptionsEditingData
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ext.afterTextChangedByUser
import com.fenriro.sdk.core.ext.hideKeyboard
import com.fenriro.sdk.core.ext.setTextWithoutTriggeringTextWatcher
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.captions.CaptionsData

internal class CaptionsEditAdapter(
    val selectItem: (CaptionsEditingData) -> Unit,
    val playCaption: () -> Unit
) :
    ListAdapter<CheckableData<CaptionsEditingData>, CaptionsEditAdapter.CaptionViewHolder>(
        CaptionsDiffCallback()
    ) {

    companion object

    // Texts edited by the user, kept per caption until the list is rebound
    val captionLabels = mutableMapOf<CaptionsData, String>()

    override fun onBindViewHolder(holder: CaptionViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(
        holder: CaptionViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With zero or one payload this falls back to the base class, which does the full bind;
        // the flag-by-flag update below runs only once two or more payloads have built up for the
        // row.
        if (payloads.size < 2) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Each payload is expected to be the two-element list from getChangePayload, index 0
            // for checked and index 1 for playing, and anything else is ignored. For payloads
            // [[true, false], [false, true]] both updates below run.
            val checkedChanged = payloads.any { (it as? List<*>)?.getOrNull(0) == true }
            val playingChanged = payloads.any { (it as? List<*>)?.getOrNull(1) == true }

            if (checkedChanged) {
                holder.setEditing(getItem(position).checked)
            }

            if (playingChanged) {
                holder.setPlayIcon(getItem(position).data.isPlaying)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CaptionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = CaptionsEditItemBinding.inflate(inflater, parent, false)
        return CaptionViewHolder(binding)
    }

    private class CaptionsDiffCallback :
        DiffUtil.ItemCallback<CheckableData<CaptionsEditingData>>() {
        override fun areContentsTheSame(
            oldItem: CheckableData<CaptionsEditingData>,
            newItem: CheckableData<CaptionsEditingData>
        ): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(
            oldItem: CheckableData<CaptionsEditingData>,
            newItem: CheckableData<CaptionsEditingData>
        ): Boolean {
            // Identity depends only on the time range, so editing a caption's text keeps it the
            // same row, while changing either time makes it a different item.
            return (oldItem.data.captionsData.endTime == newItem.data.captionsData.endTime)
                    && (oldItem.data.captionsData.startTime == newItem.data.captionsData.startTime)
        }

        // Payload: [checked changed, playing state changed]
        override fun getChangePayload(
            oldItem: CheckableData<CaptionsEditingData>,
            newItem: CheckableData<CaptionsEditingData>
        ): Any? {
            return when {
                // Checked wins over playing: if both changed, the payload is [true, false] and the
                // playing change is not flagged.
                oldItem.checked != newItem.checked -> listOf(true, false)
                oldItem.data.isPlaying != newItem.data.isPlaying -> {
                    listOf(false, true)
                }
                else -> listOf(false, false)
            }
        }
    }

    inner class CaptionViewHolder(
        private val binding: CaptionsEditItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CheckableData<CaptionsEditingData>
        ) {
            // The caption object is the map key, so an edit is found again only for a caption
            // equal to the one it was stored under.
            val key = item.data.captionsData
            binding.captionsSegment.setTextWithoutTriggeringTextWatcher(
                if (captionLabels.containsKey(key)) {
                    captionLabels.getValue(key)
                } else {
                    item.data.captionsData.text
                }
            )

            // Only user edits reach the map, since the text set just above goes through the setter
            // that does not trigger the watcher.
            binding.captionsSegment.afterTextChangedByUser { captionLabels[key] = it }
            setEditing(item.checked)
            setPlayIcon(item.data.isPlaying)

            binding.root.setOnClickListener {
                selectItem(item.data)
            }
            binding.captionsSegment.setOnClickListener {
                selectItem(item.data)
            }

            binding.playButton.setOnClickListener {
                playCaption()
            }
        }

        fun setPlayIcon(isPlaying: Boolean) {
            val res = if (isPlaying) ColorResources.ic_pause else ColorResources.ic_play
            binding.playButton.setImageResource(res)
        }

        fun setEditing(isEditing: Boolean) {
            // Leaving edit mode drops focus and hides the keyboard; entering it focuses the field
            // and puts the cursor after the last character.
            if (!isEditing) {
                binding.captionsSegment.clearFocus()
                binding.root.context.hideKeyboard(binding.captionsSegment)
            } else {
                binding.captionsSegment.requestFocus()
                binding.captionsSegment.setSelection(binding.captionsSegment.text.length)
            }
            // Rows that are not checked cannot take focus by touch, so a tap on their text reaches
            // the click listener rather than focusing the field.
            binding.captionsSegment.isFocusableInTouchMode = isEditing
            binding.playButton.isVisible = isEditing

            binding.root.setBackgroundColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (isEditing) R.color.tuna else com.fenriro.sdk.core.ui.R.color.transparent
                )
            )

            binding.captionsSegment.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (isEditing) com.fenriro.sdk.core.ui.R.color.neutralLight else
                        com.fenriro.sdk.core.ui.R.color.neutralLightOpacity50
                )
            )
        }
    }
}

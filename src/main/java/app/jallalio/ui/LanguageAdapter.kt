/*
 * Shows the caption languages as rows with a name and a check box, both marking the selected
 * language, and reports a tapped row through itemSelected. Rows are identified by language, so a
 * selection flip is a change to the same row. The true payload that this change produces is not
 * read here, so the row gets a full bind through bindLanguage.
 */
package app.jallalio.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.LanguageItemBinding
import captions.CaptionsLanguageSelectionItem
import com.fenriro.sdk.core.ui.R

class LanguageAdapter(
    val itemSelected: (CaptionsLanguageSelectionItem) -> Unit
) : ListAdapter<CaptionsLanguageSelectionItem, LanguageAdapter.LanguageViewHolder>(
    LanguageDiffCallback()
) {

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.bindLanguage(getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LanguageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = LanguageItemBinding.inflate(inflater, parent, false)
        return LanguageViewHolder(binding)
    }

    private class LanguageDiffCallback :
        DiffUtil.ItemCallback<CaptionsLanguageSelectionItem>() {
        override fun areContentsTheSame(
            oldItem: CaptionsLanguageSelectionItem,
            newItem: CaptionsLanguageSelectionItem
        ): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(
            oldItem: CaptionsLanguageSelectionItem,
            newItem: CaptionsLanguageSelectionItem
        ): Boolean {
            // Two items for the same language are the same row even when their selection differs.
            return (oldItem.captionsLanguage == newItem.captionsLanguage)
        }

        override fun getChangePayload(
            oldItem: CaptionsLanguageSelectionItem,
            newItem: CaptionsLanguageSelectionItem
        ): Any? {
            return if (oldItem.isSelected != newItem.isSelected) true else null
        }
    }

    inner class LanguageViewHolder(
        private val binding: LanguageItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bindLanguage(
            captionsLanguageSelectionItem: CaptionsLanguageSelectionItem
        ) {
            // The language supplies a string resource id, so the shown name is read from the app's
            // resources.
            binding.languageTV.setText(captionsLanguageSelectionItem.captionsLanguage.resId)
            val color =
                ContextCompat.getColor(
                    binding.languageTV.context,
                    if (captionsLanguageSelectionItem.isSelected) R.color.neutralLight
                    else
                        R.color.neutralLightOpacity50
                )
            binding.languageTV.setTextColor(
                color
            )
            // The check box and the text color come from the same flag, so a selected row is both
            // bright and checked.
            binding.languageCheck.isChecked = captionsLanguageSelectionItem.isSelected
            // The listener is set again on every bind so that it captures the item now in this row
            // and not one from an earlier position.
            binding.root.setOnClickListener {
                itemSelected(captionsLanguageSelectionItem)
            }
        }
    }
}

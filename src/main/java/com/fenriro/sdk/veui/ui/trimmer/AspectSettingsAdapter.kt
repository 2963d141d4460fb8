/*
 * Lists aspect-ratio choices as checkable items in a RecyclerView. Each holder draws a border and
 * the activated state for a checked item. For EditorAspectSettings it sets an icon and a content
 * description from the subtype. A click passes the settings stored in the view's tag to
 * onSettingsClicked, and list diffs come from ASPECT_DIFF_CALLBACK.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemAspectSettingsBinding

internal class AspectSettingsAdapter(
    private val onSettingsClicked: (AspectSettings) -> Unit
) : ListAdapter<CheckableData<AspectSettings>, AbstractViewHolder<CheckableData<AspectSettings>>>(ASPECT_DIFF_CALLBACK) {

    init {
        setHasStableIds(true)
    }

    /**
     * The stable ID is the item's hashCode widened to Long, so equal items share an ID.
     */
    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    override fun onBindViewHolder(holder: AbstractViewHolder<CheckableData<AspectSettings>>, position: Int) {
        holder.onBind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<CheckableData<AspectSettings>> =
        ItemAspectSettingsBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).let(this::AspectViewHolder)

    private inner class AspectViewHolder(
        private val viewBinding: ItemAspectSettingsBinding
    ) : AbstractViewHolder<CheckableData<AspectSettings>>(viewBinding.root) {

        init {
            viewBinding.aspectSettingsParent.setOneFirePerIntervalClickListener {
                // The tag is written in onBind, so a view clicked before binding, or one holding
                // another type, is ignored.
                val settings = it.tag as? AspectSettings ?: return@setOneFirePerIntervalClickListener
                onSettingsClicked(settings)
            }
        }

        // Without an else branch, this when compiles only because it covers every subtype, so a
        // new subtype must be added here and in getNameRes.
        private fun getIconRes(settings: EditorAspectSettings): Int = when (settings) {
            is EditorAspectSettings.Original -> R.drawable.ic_aspect_original
            is EditorAspectSettings.Free -> R.drawable.ic_aspects_free
            is EditorAspectSettings._16_9 -> R.drawable.ic_aspect_16_9
            is EditorAspectSettings._4_3 -> R.drawable.ic_aspect_4_3
            is EditorAspectSettings._4_5 -> R.drawable.ic_aspect_4_5
            is EditorAspectSettings._9_16 -> R.drawable.ic_aspect_9_16
        }

        private fun getNameRes(settings: EditorAspectSettings): Int = when (settings) {
            is EditorAspectSettings.Original -> R.string.aspect_original
            is EditorAspectSettings.Free -> R.string.aspect_free
            is EditorAspectSettings._16_9 -> R.string.aspect_16_9
            is EditorAspectSettings._4_3 -> R.string.aspect_4_3
            is EditorAspectSettings._4_5 -> R.string.aspect_4_5
            is EditorAspectSettings._9_16 -> R.string.aspect_9_16
        }

        override fun onBind(data: CheckableData<AspectSettings>) {
            val settings = data.data
            viewBinding.aspectSettingsImage.run {
                drawBorder = data.checked
                isActivated = data.checked
                // Only EditorAspectSettings get an icon and a name here.
                if (settings is EditorAspectSettings) {
                    setImageResource(getIconRes(settings))
                    // Its name, laid on the image by the item's label.
                    contentDescription = context.getString(getNameRes(settings))
                }
            }
            // The description is hidden for every item.
            viewBinding.aspectSettingsDescription.isGone = true
            // The tag is refreshed on every bind, so the single listener set in init always reads
            // the item currently shown.
            viewBinding.aspectSettingsParent.tag = settings
        }
    }
}

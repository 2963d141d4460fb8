/*
 * Shows effect items in a diffed list with preview thumbnails and check borders. One shared click
 * listener is set on each holder's container. It reads the item from the view tag that onBind
 * sets, so a click reports the item currently bound rather than the one the holder was created
 * for.
 */
package app.zenteto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.ui.binding.CheckableEffectItemBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.R
import editor.effects.EffectListItem

class EffectsAdapter(
    private val imageLoader: ImageLoader,
    private val onEffectChecked: (EffectListItem) -> Unit,
) : ListAdapter<EffectListItem, EffectsAdapter.EffectViewHolder>(EffectDiff.callback) {

    private val clickListener = View.OnClickListener {
        // A view without an EffectListItem tag, such as one not yet bound, is ignored.
        val item = it.tag as? EffectListItem ?: return@OnClickListener
        // A click is dropped when the item is already checked and does not react to taps.
        if (!(item.checkableEffect.checked && !item.checkableEffect.isEnabled)) {
            onEffectChecked(item)
        }
    }

    override fun onBindViewHolder(vh: EffectViewHolder, i: Int) {
        vh.onBind(getItem(i))
    }

    override fun onCreateViewHolder(p: ViewGroup, vt: Int): EffectViewHolder {
        val b = CheckableEffectItemBinding.inflate(LayoutInflater.from(p.context), p, false)
        return EffectViewHolder(b)
    }

    inner class EffectViewHolder(
        private val binding: CheckableEffectItemBinding
    ) : AbstractViewHolder<EffectListItem>(binding.rootView) {

        init {
            // The listener is attached once per holder. The item itself comes from the tag on each
            // bind.
            containerView.setOnClickListener(clickListener)
        }

        override fun onBind(data: EffectListItem) {
            binding.effectView.apply {
                effect = data.checkableEffect
                val previewUri = data.checkableEffect.effect.previewUri
                // With a preview URI, the thumbnail loads with a placeholder and error drawable;
                // without one, a plain gray color is shown.
                if (previewUri != null) {
                    imageLoader.loadThumbnail(
                        effectImage, previewUri, R.drawable.bg_effect_placeholder, R.drawable.bg_effect_error
                    )
                } else {
                    effectImage.setImageResource(com.fenriro.sdk.veui.R.color.lightGray)
                }
                // The border shows whether the effect is checked.
                effectImage.drawBorder = data.checkableEffect.checked
                animateScale()
            }
            // The tag is replaced on every bind, so a recycled holder reports its new item.
            containerView.tag = data
        }
    }

}

/*
 * Decides item identity by matching both the effect path and the title. Content equality uses the
 * items' equals.
 */
package app.zenteto

import androidx.recyclerview.widget.DiffUtil
import editor.effects.EffectListItem

object EffectDiff {
    val callback = object : DiffUtil.ItemCallback<EffectListItem>() {
        override fun areItemsTheSame(old: EffectListItem, new: EffectListItem): Boolean =
            old.checkableEffect.effect.path == new.checkableEffect.effect.path &&
                    old.checkableEffect.effect.title == new.checkableEffect.effect.title

        override fun areContentsTheSame(old: EffectListItem, new: EffectListItem): Boolean = old == new
    }
}

/*
 * Turns equalizer effect providers into a selectable list for the UI and publishes it through
 * LiveData. Each provider becomes an entry named by its string resource, with a leading normal
 * entry. showLoading and showChecked find the entry matching an EqualizerEffect by filter graph
 * and rebuild the whole list with that entry marked loading or checked.
 */
package editor.music

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.ext.buildResourceUri
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import editor.effects.EffectListItem
import editor.effects.EffectStatus

class EqualizerEffectsViewModel(
    effects: List<VideoEffectProvider<EqualizerEffect>>,
    context: Context,
    private val bgNormalEffectRes: Int
) {

    private val normalEffect: Effect
    private val effects: List<Effect>

    private val liveEffects = MutableLiveData<List<EffectListItem>>()

    init {
        val effectIcon = buildResourceUri(
            context,
            bgNormalEffectRes
        )

        normalEffect = Effect(
            effectId = "",
            groupId = 2004,
            iconUri = effectIcon,
        )

        val items = ArrayList<Effect>(effects.size)

        for (provider in effects) {
            val name = context.getString(provider.nameRes)
            val iconColor = provider.colorRes

            val iconUri = buildResourceUri(context, provider.iconRes)

            items.add(
                Effect(
                    effectId = name,
                    groupId = 2004,
                    iconUri = iconUri,
                    provider = provider,
                    iconColor = iconColor,
                )
            )
        }
        // The normal entry is added only when at least one provider exists, so with no providers
        // the published list is empty even though findEffect still returns normalEffect.
        this.effects = if (items.isNotEmpty()) listOf(normalEffect) + items else items
    }

    fun getItems(): LiveData<List<EffectListItem>> = liveEffects

    /**
     * Returns the first entry whose provided effect has the same filterGraph as selectedEffect,
     * compared with ==, so two null values also match; if nothing matches, it falls back to
     * normalEffect.
     */
    private fun findEffect(selectedEffect: EqualizerEffect?): Effect {
        for (effect in effects) {
            val effectProvider = effect.provider
            val provideEffect =
                effectProvider?.provide() as? EqualizerEffect
            if (provideEffect?.filterGraph == selectedEffect?.filterGraph) return effect
        }

        return normalEffect
    }

    private fun buildItems(list: List<Effect>, checked: Effect?, loading: Effect?): List<EffectListItem> =
        list.map { itm ->
            EffectListItem(
                CheckableEffect(itm, itm === checked, true),
                when (itm) {
                    // The checked flag above compares by reference identity, while this branch
                    // compares with equals.
                    loading -> EffectStatus.Loading
                    else -> EffectStatus.Idle
                }
            )
        }

    fun showLoading(effect: EqualizerEffect?) {
        val effectItem = findEffect(effect)
        // Marking an entry as loading clears the checked mark from every entry.
        liveEffects.value = buildItems(effects, null, effectItem)
    }

    fun showChecked(effect: EqualizerEffect?) {
        val effectItem = findEffect(effect)
        liveEffects.value = buildItems(effects, effectItem, null)
    }

}

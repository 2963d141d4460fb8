/*
 * Brings the first checked transition into view in the fragment's transitions list; positions are
 * indices into the list fixed at construction, so it has to follow the adapter's item order.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

internal class TransitionSelectionScroller(
    private val fragment: VideoTrimmerFragment,
    private val transitions: List<CheckableData<TransitionEffectProvider<EffectDrawable>>>
) : () -> Unit {

    // Scrolls to the checked transition; the index is -1 when none is checked
    override fun invoke() {
        val transitionsRecyclerView: RecyclerView = fragment.binding.trimmerTransitionsRecyclerView
        // With checked items at indices 2 and 5, indexOfFirst picks 2.
        transitionsRecyclerView.scrollToPosition(transitions.indexOfFirst { it.checked })
    }
}

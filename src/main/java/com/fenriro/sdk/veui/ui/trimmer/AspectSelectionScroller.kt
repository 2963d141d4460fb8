package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.data.aspect.AspectSettings

internal class AspectSelectionScroller(
    private val fragment: VideoTrimmerFragment,
    private val aspects: List<CheckableData<AspectSettings>>
) : () -> Unit {

    // Scrolls to the checked aspect; the index is -1 when none is checked
    override fun invoke() {
        val aspectsRecyclerView: RecyclerView = fragment.binding.trimmerAspectsRecyclerView
        // indexOfFirst stops at the first checked aspect, so if several are checked only the
        // earliest position is used.
        aspectsRecyclerView.scrollToPosition(aspects.indexOfFirst { it.checked })
    }
}

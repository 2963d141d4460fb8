/*
 * Chains views horizontally: the ChainStyle maps to its ConstraintSet constant, the layout's
 * current constraints are cloned, the ids are chained from startId's left to endId's right, and
 * the set is applied back.
 */
package com.fenriro.sdk.veui.ext

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fenriro.sdk.veui.ui.ChainStyle

fun ConstraintLayout.buildHorizontalChain(
    chainType: ChainStyle,
    startId: Int,
    endId: Int,
    ids: IntArray
) {
    val chainStyleConst = when (chainType) {
        ChainStyle.SPREAD -> ConstraintSet.CHAIN_SPREAD
        ChainStyle.SPREAD_INSIDE -> ConstraintSet.CHAIN_SPREAD_INSIDE
        ChainStyle.PACKED -> ConstraintSet.CHAIN_PACKED
    }

    ConstraintSet().apply {
        clone(
            this@buildHorizontalChain
        )
        createHorizontalChain(
            startId, ConstraintSet.LEFT,
            endId, ConstraintSet.RIGHT,
            ids,
            null, chainStyleConst
        )
        applyTo(this@buildHorizontalChain)
    }
}

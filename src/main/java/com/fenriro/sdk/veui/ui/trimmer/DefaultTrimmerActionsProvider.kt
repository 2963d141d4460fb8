/*
 * Gives the trimmer actions rotate, split, trim and delete. With hasPipAction, ADJUST_VOLUME is
 * added as well.
 */
package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.veui.domain.TrimmerAction

internal class DefaultTrimmerActionsProvider : TrimmerActionsProvider {
    override fun provide(hasPipAction: Boolean): List<TrimmerAction> =
        mutableListOf(
            TrimmerAction.ROTATE,
            TrimmerAction.SPLIT,
            TrimmerAction.TRIM,
            TrimmerAction.DELETE,
        ).apply {
            if (hasPipAction) {
                // lastIndex is 3, so the new action goes before DELETE, giving rotate, split,
                // trim, adjust volume, delete.
                add(lastIndex, TrimmerAction.ADJUST_VOLUME)
            }
        }
}

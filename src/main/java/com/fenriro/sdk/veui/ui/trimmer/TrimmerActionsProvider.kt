package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.veui.domain.TrimmerAction

/**
 * The actions the trimmer offers, in button order; [hasPipAction] adds the volume action for
 * clips recorded with picture-in-picture.
 */
interface TrimmerActionsProvider {
    fun provide(hasPipAction: Boolean): List<TrimmerAction>
}

/*
 * Runs updateDraft with true only when draftConf is ENABLED_ASK_IF_SAVE_NOT_EXPORT; any other
 * config passes false.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.domain.DraftConfig

internal class OnNextUpdateDraftAction(
    private val updateDraft: (updateDraft: Boolean) -> Unit,
    private val draftConf: DraftConfig
) : () -> Unit {

    override fun invoke() {
        updateDraft(draftConf == DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT)
    }
}

/*
 * Saves or updates the current draft, sets the export ranges, then hands the skip flag and the
 * resulting draft to onActionNext.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.ve.domain.VideoRangeList

internal class UpdateDraftExportAction(
    private val viewModel: EditorViewModel,
    private val videoRanges: VideoRangeList,
    private val onActionNext: (Boolean, Draft?) -> Unit,
    private val skipExport: Boolean
) : () -> Unit {

    override fun invoke() {
        // Updates the existing draft when the view model says so; otherwise saves the current
        // draft.
        val draft = if (viewModel.shouldUpdateCurrentDraft()) {
            viewModel.updateCurrentDraft()
        } else {
            viewModel.saveCurrentDraft()
        }
        viewModel.setExportParams(videoRanges)
        onActionNext(skipExport, draft)
    }
}

/*
 * Continues without a draft: stores the export ranges on the view model first, then passes the
 * skip flag and a null draft to onActionNext.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.ve.domain.VideoRangeList

internal class NoDraftExportAction(
    private val viewModel: EditorViewModel,
    private val videoRanges: VideoRangeList,
    private val onActionNext: (Boolean, Draft?) -> Unit,
    private val skipExport: Boolean
) : () -> Unit {

    override fun invoke() {
        viewModel.setExportParams(videoRanges)
        onActionNext(skipExport, null)
    }
}

package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.ve.flow.VideoCreationActivity.ViewState
import com.fenriro.sdk.veui.ui.OnExportHandler

/**
 * Export stopped action used by the video export process observer.
 */
internal class ExportStoppedAction(
	private val prevState: ViewState,
	private val exportHandler: OnExportHandler?
) : Function0<Unit> {

	/**
	 * Only an interrupted ExportVideo notifies. Other states, or a null handler, do nothing.
	 */
	override fun invoke() {
		if (prevState is ViewState.ExportVideo) {
			// - notify export handler that export was stopped
			exportHandler?.onExportStopped()
		}
	}
}

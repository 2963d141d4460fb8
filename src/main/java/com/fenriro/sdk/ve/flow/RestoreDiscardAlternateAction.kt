package com.fenriro.sdk.ve.flow

/**
 * Secondary restore discard action. Calls [VideoCreationActivity.discardRestoreAction].
 */
internal class RestoreDiscardAlternateAction(
	private val activity: VideoCreationActivity,
) : Function0<Unit> {

	/**
	 * This has the same effect as RestoreDiscardAction; only the callback type differs.
	 */
	override operator fun invoke() {
		activity.discardRestoreAction()
	}
}

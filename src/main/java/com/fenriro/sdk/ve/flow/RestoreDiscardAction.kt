/*
 * Adapts the activity's discardRestoreAction into a no-argument function usable wherever a
 * callback is expected.
 */
package com.fenriro.sdk.ve.flow

/**
 * Restore discard action. Calls [VideoCreationActivity.discardRestoreAction].
 */
internal class RestoreDiscardAction(
	private val activity: VideoCreationActivity,
) : Function0<Unit> {

	override operator fun invoke() {
		activity.discardRestoreAction()
	}
}

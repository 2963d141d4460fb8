package com.fenriro.sdk.ve.flow

/**
 * Empty action used as the first action of the confirmation dialog.
 */
internal object ConfirmationNoOpAction1 : Function0<Unit> {

	/**
	 * This has no side effects, no matter how often it is invoked.
	 */
	override operator fun invoke() {
		// - do nothing
	}
}

package com.fenriro.sdk.ve.flow

/**
 * Empty action used as the second action of the confirmation dialog.
 */
internal object ConfirmationNoOpAction2 : Function0<Unit> {

	/**
	 * Choosing this option changes no state.
	 */
	override operator fun invoke() {
		// - do nothing
	}
}

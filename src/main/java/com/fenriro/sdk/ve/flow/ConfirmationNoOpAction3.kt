package com.fenriro.sdk.ve.flow

/**
 * Empty action used as the third action of the confirmation dialog.
 */
internal object ConfirmationNoOpAction3 : Function0<Unit> {

	/**
	 * Invoking this changes nothing, so the option has no effect.
	 */
	override operator fun invoke() {
		// - do nothing
	}
}

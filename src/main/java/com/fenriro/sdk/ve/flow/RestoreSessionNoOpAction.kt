package com.fenriro.sdk.ve.flow

/**
 * Empty action used as the restore session action.
 */
internal object RestoreSessionNoOpAction : Function0<Unit> {

	/**
	 * Invoking this leaves any saved session untouched.
	 */
	override operator fun invoke() {
		// - do nothing
	}
}

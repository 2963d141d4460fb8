/*
 * Supplies a new ActionPerIntervalHandler on each invocation, so every caller of this function
 * gets its own instance.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.domain.ActionPerIntervalHandler

/**
 * Creates [ActionPerIntervalHandler] for [VideoCreationActivity.actionHandler].
 */
internal object ActionHandlerInitializer : Function0<ActionPerIntervalHandler> {

	override operator fun invoke(): ActionPerIntervalHandler {
		return ActionPerIntervalHandler()
	}
}

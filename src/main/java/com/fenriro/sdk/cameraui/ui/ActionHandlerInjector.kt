package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ActionHandler
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves an ActionHandler from the Koin scope of the given component using the qualifier and parameters.
 */
class ActionHandlerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<ActionHandler> {
    /**
     * The scope is looked up on every call, and Koin throws, not returns null, when no matching
     * definition exists.
     */
    override fun invoke(): ActionHandler =
        callbacks.getKoinScope().get(ActionHandler::class, qualifier, parameters)
}

/*
 * Hands out the object resolved for EditorMediaContentLoader as a LastMediaResourceProvider. That
 * object must implement this interface, and it is the same lookup the listener and gallery
 * bindings use.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_11 : (Scope, ParametersHolder) -> LastMediaResourceProvider {

    override fun invoke(scope: Scope, parameters: ParametersHolder): LastMediaResourceProvider = scope.get(EditorMediaContentLoader::class, null, null)
}

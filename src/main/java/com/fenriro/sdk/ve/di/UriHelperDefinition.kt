/*
 * Supplies a UriHelper with no dependencies; the storage provider factory definition resolves it.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.core.data.UriHelper
import org.koin.core.parameter.ParametersHolder

object UriHelperDefinition :
    (Scope, ParametersHolder) -> UriHelper {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UriHelper =
        UriHelper()
}

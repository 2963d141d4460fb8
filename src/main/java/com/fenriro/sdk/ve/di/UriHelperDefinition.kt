package com.fenriro.sdk.ve.di

import ah.Scope
import com.fenriro.sdk.core.data.UriHelper
import xg.ParametersHolder

/**
 * StorageProviderFactoryDefinition takes this helper from the scope.
 */
object UriHelperDefinition :
    (Scope, ParametersHolder) -> UriHelper {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UriHelper =
        UriHelper()
}

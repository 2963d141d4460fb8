/*
 * Supplies an EditorAspectProvider as the AspectsProvider. Because it is registered with single,
 * this same instance also reaches the analytics converter built by
 * AnalyticsEventConverterDefinition.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.ve.data.EditorAspectProvider
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import org.koin.core.parameter.ParametersHolder

object AspectsProviderDefinition :
    (Scope, ParametersHolder) -> AspectsProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AspectsProvider {
        return EditorAspectProvider()
    }
}

/*
 * Builds the AutoCut configuration from fixed URL values. The data source and the unqualified
 * Boolean definition both read this one instance.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import org.koin.core.parameter.ParametersHolder

object AutoCutConfigDefinition :
    (Scope, ParametersHolder) -> AutoCutConfig {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AutoCutConfig =
        AutoCutConfig(
            audioDataUrl = "",
            audioTracksUrl = ""
        )
}

package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import org.koin.core.parameter.ParametersHolder

// True when an AutoCut configuration has been provided.
object AutoCutConfigNotEmptyDefinition :
    (Scope, ParametersHolder) -> Boolean {
    /**
     * The flag is the negation of isEmpty() on the AutoCutConfig bound in this module.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Boolean =
        !scope.get<AutoCutConfig>().isEmpty()
}

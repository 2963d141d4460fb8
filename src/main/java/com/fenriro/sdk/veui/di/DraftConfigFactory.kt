/*
 * Returns the fixed draft configuration ENABLED_ASK_TO_SAVE for injection; neither the scope nor
 * the parameters are consulted.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.domain.DraftConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DraftConfigFactory: (Scope, ParametersHolder) -> DraftConfig {
    override fun invoke(scope: Scope, params: ParametersHolder): DraftConfig =
        DraftConfig.ENABLED_ASK_TO_SAVE
}

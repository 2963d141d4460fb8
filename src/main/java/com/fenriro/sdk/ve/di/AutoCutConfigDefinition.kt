package com.fenriro.sdk.ve.di

import ah.Scope
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import xg.ParametersHolder

object AutoCutConfigDefinition :
    (Scope, ParametersHolder) -> AutoCutConfig {
    /**
     * Both key strings are fixed here. AutoCutDataSource and the not-empty flag both read this
     * config.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AutoCutConfig =
        AutoCutConfig(
            publicKey = "",
            privateKey = ""
        )
}

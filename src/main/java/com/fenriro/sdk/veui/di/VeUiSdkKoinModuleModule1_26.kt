/*
 * Binds the ColorGenerator interface to StringColorGenerator; as a single, all consumers of
 * ColorGenerator share one generator.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.StringColorGenerator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_26 : (Scope, ParametersHolder) -> ColorGenerator {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ColorGenerator = StringColorGenerator()
}

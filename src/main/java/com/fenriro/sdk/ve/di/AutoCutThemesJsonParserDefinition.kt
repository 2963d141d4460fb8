/*
 * Supplies a fresh AutoCutThemesJsonParser with no dependencies. The repository definition
 * receives it through the module's single registration, so one parser is shared.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesJsonParser
import org.koin.core.parameter.ParametersHolder

object AutoCutThemesJsonParserDefinition :
    (Scope, ParametersHolder) -> AutoCutThemesJsonParser {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AutoCutThemesJsonParser =
        AutoCutThemesJsonParser()
}

package com.fenriro.sdk.ve.di

import ah.Scope
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesJsonParser
import xg.ParametersHolder

object AutoCutThemesJsonParserDefinition :
    (Scope, ParametersHolder) -> AutoCutThemesJsonParser {
    /**
     * Built without arguments. AutoCutThemesRepositoryDefinition gets this parser from the scope.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AutoCutThemesJsonParser =
        AutoCutThemesJsonParser()
}

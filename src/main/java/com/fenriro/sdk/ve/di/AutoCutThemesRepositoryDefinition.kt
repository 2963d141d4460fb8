/*
 * Wires the AutoCut themes repository to three shared singletons: the theme provider, the JSON
 * parser and the data source. Resolving the repository first builds the data source and, through
 * it, the API service and configuration if they do not exist yet.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutDataSource
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesJsonParser
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import org.koin.core.parameter.ParametersHolder

object AutoCutThemesRepositoryDefinition :
    (Scope, ParametersHolder) -> AutoCutThemesRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AutoCutThemesRepository =
        AutoCutThemesRepository(
            themeProvider = scope.get<ThemeProvider>(),
            themesJsonParser = scope.get<AutoCutThemesJsonParser>(),
            dataSource = scope.get<AutoCutDataSource>(),
        )
}

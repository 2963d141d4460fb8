/*
 * Assembles the AutoCut data source from three things: the Android context held by Koin, the
 * autoCutApi property of the single AutoCutApiService, and the single AutoCutConfig.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.ve.data.autocut.AutoCutApiService
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.data.autocut.AutoCutDataSource
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

object AutoCutDataSourceDefinition :
    (Scope, ParametersHolder) -> AutoCutDataSource {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AutoCutDataSource =
        AutoCutDataSource(
            context = scope.androidContext(),
            api = scope.get<AutoCutApiService>().autoCutApi,
            config = scope.get<AutoCutConfig>(),
        )
}

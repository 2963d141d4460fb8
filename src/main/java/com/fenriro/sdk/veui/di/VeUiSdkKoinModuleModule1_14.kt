/*
 * Publishes EditorConfig.trimmerMinSourceVideoDurationMs as the Long named minVideoSourceDuration;
 * as a single, the value read at first lookup is the one that is kept.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_14 : (Scope, ParametersHolder) -> Long {

    override fun invoke(scope: Scope, parameters: ParametersHolder): Long = scope.get<EditorConfig>(EditorConfig::class, null, null).trimmerMinSourceVideoDurationMs
}

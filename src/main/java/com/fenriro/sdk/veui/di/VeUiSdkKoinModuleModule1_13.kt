/*
 * Wraps the EditorConfig resolved from the scope in a FeatureDurationConfigProviderImpl. Because
 * it is registered as a factory, each request gets a new wrapper, while the EditorConfig it reads
 * is whatever the scope resolves for that type.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.autocut.FeatureDurationConfigProviderImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_13 : (Scope, ParametersHolder) -> FeatureDurationConfigProvider {

    override fun invoke(scope: Scope, parameters: ParametersHolder): FeatureDurationConfigProvider = FeatureDurationConfigProviderImpl(scope.get(EditorConfig::class, null, null))
}

/*
 * Provides the ExportBundleProvider binding as an ExtendedExportBundleProvider, so code that asks
 * for the base type receives the extended one.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.ve.flow.export.ExtendedExportBundleProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 *  Creates [ExportBundleProvider] instance for further dependencies injection.
 */
internal object ExportBundleProviderDefinition : (Scope, ParametersHolder) -> ExportBundleProvider {
    override fun invoke(scope: Scope, params: ParametersHolder): ExportBundleProvider {
        // The session helper and the serializer come from the scope by type, and the parameters
        // holder is ignored.
        return ExtendedExportBundleProvider(
            sessionHelper = scope.get(),
            sessionSerializer = scope.get(),
        )
    }
}

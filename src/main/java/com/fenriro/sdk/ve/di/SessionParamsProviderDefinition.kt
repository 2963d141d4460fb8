/*
 * Supplies session parameters through a VeSdkSessionsParamsProvider. It receives the single
 * StorageProviderFactory that ObjectToFileManager also uses, a factory built from the Android
 * context and UriHelper.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.ve.data.VeSdkSessionsParamsProvider
import org.koin.core.parameter.ParametersHolder

object SessionParamsProviderDefinition :
    (Scope, ParametersHolder) -> SessionParamsProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SessionParamsProvider =
        VeSdkSessionsParamsProvider(/* storageProviderFactory = */ scope.get<StorageProviderFactory>())
}

/*
 * Builds the storage provider factory from Koin's Android context and the shared UriHelper. It is
 * exposed as the StorageProviderFactory interface, which both ObjectToFileManager and the session
 * params provider resolve.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.data.VeSdkStorageProviderFactory
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

object StorageProviderFactoryDefinition :
    (Scope, ParametersHolder) -> StorageProviderFactory {
    override fun invoke(scope: Scope, parameters: ParametersHolder): StorageProviderFactory =
        VeSdkStorageProviderFactory(
            /* context = */ scope.androidContext(),
            /* uriHelper = */ scope.get<UriHelper>(),
        )
}

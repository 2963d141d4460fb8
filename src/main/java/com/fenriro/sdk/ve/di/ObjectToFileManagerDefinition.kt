/*
 * Builds the ObjectToFileManager on top of the shared StorageProviderFactory, so it and the
 * session params provider depend on the same factory instance.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.ve.data.ObjectToFileManager
import org.koin.core.parameter.ParametersHolder

object ObjectToFileManagerDefinition :
    (Scope, ParametersHolder) -> ObjectToFileManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ObjectToFileManager =
        ObjectToFileManager(/* storageProviderFactory = */ scope.get<StorageProviderFactory>())
}

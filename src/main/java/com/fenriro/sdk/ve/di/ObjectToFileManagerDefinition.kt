package com.fenriro.sdk.ve.di

import ah.Scope
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.ve.data.ObjectToFileManager
import xg.ParametersHolder

object ObjectToFileManagerDefinition :
    (Scope, ParametersHolder) -> ObjectToFileManager {
    /**
     * Shares the StorageProviderFactory binding with SessionParamsProvider instead of building its
     * own.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ObjectToFileManager =
        ObjectToFileManager(/* storageProviderFactory = */ scope.get<StorageProviderFactory>())
}

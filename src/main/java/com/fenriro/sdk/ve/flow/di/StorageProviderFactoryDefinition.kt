package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.StorageProviderFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Reuses the DraftManager binding: a DraftManager is a StorageProviderFactory.
 */
internal val StorageProviderFactoryDefinition: (Scope, ParametersHolder) -> StorageProviderFactory =
    { scope, parameters -> scope.get<DraftManager>() }

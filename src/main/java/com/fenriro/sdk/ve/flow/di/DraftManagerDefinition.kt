/*
 * Builds the DraftManagerImpl with its storage rooted in the application's files directory and its
 * URI helper, GIF maker and context resolved from the Koin scope.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Application
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.ve.flow.session.DraftManagerImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val DraftManagerDefinition: (Scope, ParametersHolder) -> DraftManager =
    { scope: Scope, parameters: ParametersHolder ->
        DraftManagerImpl(
            rootStorageDir = scope.get<Application>().applicationContext.filesDir,
            uriHelper = scope.get(),
            cameraSessionHelper = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { scope.get() },
            editorSessionHelper = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { scope.get() },
            gifMaker = scope.get(),
            context = scope.androidContext()
        )
    }

/*
 * Koin definition that builds a BitmapLoader from the Application's asset manager and cache
 * directory, ignoring the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Application
import com.fenriro.sdk.core.data.BitmapLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val BitmapLoaderDefinition: (Scope, ParametersHolder) -> BitmapLoader =
    { scope, parameters ->
        val app = scope.get<Application>()
        BitmapLoader(app.assets, app.cacheDir)
    }

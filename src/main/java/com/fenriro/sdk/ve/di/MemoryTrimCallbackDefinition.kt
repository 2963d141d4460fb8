/*
 * Registers a new MemoryTrimCallback on the Koin Android context as a side effect of resolution,
 * and returns the context together with the callback so that the unregister function can detach it
 * from that same context.
 */
package com.fenriro.sdk.ve.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MemoryTrimCallbackDefinition :
    Function2<Scope, ParametersHolder, Pair<Context, MemoryTrimCallback>> {
    override fun invoke(scope: Scope, params: ParametersHolder): Pair<Context, MemoryTrimCallback> {
        val callback = MemoryTrimCallback()
        val context = scope.androidContext()
        context.registerComponentCallbacks(callback)
        return context to callback
    }
}

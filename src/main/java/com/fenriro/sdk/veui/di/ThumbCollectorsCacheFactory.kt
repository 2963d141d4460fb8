/*
 * Creates a ThumbCollectorsCache around Koin's Android context, which must be registered at
 * startup or androidContext() throws.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ThumbCollectorsCacheFactory = { scope: Scope, _: ParametersHolder ->
    ThumbCollectorsCache(context = scope.androidContext())
}

/*
 * Supplies the GifFramesCache as a DefaultGifFramesCache built with no dependencies, which is the
 * cache the FFmpeg GIF decoder provider is given.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.media.DefaultGifFramesCache
import com.fenriro.sdk.ve.media.GifFramesCache
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GifFramesCacheDefinition : Function2<Scope, ParametersHolder, GifFramesCache> {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        DefaultGifFramesCache()
}

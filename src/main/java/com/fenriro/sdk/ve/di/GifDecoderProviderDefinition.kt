/*
 * Supplies the GifDecoderProvider as an FFmpegGifDecoderProvider that receives the Android context
 * and the GifFramesCache from the Koin scope.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.effects.ve.`object`.GifDecoderProvider
import com.fenriro.sdk.ve.media.FFmpegGifDecoderProvider
import com.fenriro.sdk.ve.media.GifFramesCache
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GifDecoderProviderDefinition :
    Function2<Scope, ParametersHolder, GifDecoderProvider> {
    /**
     * This also needs a GifFramesCache definition in the same scope.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) =
        FFmpegGifDecoderProvider(scope.androidContext(), scope.get<GifFramesCache>())
}

/*
 * Assembles the StickerLoader as a GiphyStickerLoader from two scope lookups: giphyStickerApi from
 * GiphyApiService, and the String named giphyRating, which comes from EditorConfig.giphyRating.
 * That name must match its registration exactly.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.data.stickers.GiphyStickerLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_20 : (Scope, ParametersHolder) -> StickerLoader {

    override fun invoke(scope: Scope, parameters: ParametersHolder): StickerLoader = GiphyStickerLoader(
        scope.get<GiphyApiService>(GiphyApiService::class, null, null).giphyStickerApi,
        scope.get(String::class, named("giphyRating"), null),
    )
}

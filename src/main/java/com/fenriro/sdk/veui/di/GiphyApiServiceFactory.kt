/*
 * Builds the sticker API service from network and key dependencies taken from the scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import okhttp3.Interceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The interceptor is looked up by its named qualifier, so a plain unqualified Interceptor binding
 * is not used here.
 */
internal val GiphyApiServiceFactory = { scope: Scope, _: ParametersHolder ->
    GiphyApiService(
        networkAvailabilityInterceptor = scope.get<Interceptor>(named("networkAvailabilityInterceptor")),
        stickerKeyProvider = scope.get<StickerKeyProvider>()
    )
}

/*
 * Constructs an ImageConverter from the Android context plus the media size resolver, the media
 * resolution provider and the aspect ratio provider. All three are resolved from the calling
 * scope, so each must be declared in Koin.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.ImageConverter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ImageConverterFactory : (Scope, ParametersHolder) -> ImageConverter {
    override fun invoke(scope: Scope, params: ParametersHolder) = ImageConverter(
        scope.androidContext(),
        scope.get<MediaSizeResolver>(),
        scope.get<MediaResolutionProvider>(),
        scope.get<AspectRatioProvider>(),
    )
}

/*
 * Koin definition that provides ImageToVideoMaker as a StoriesMaker. It is fed by the editor
 * session helper and editor config, the media size and resolution services, the aspect ratio
 * provider and the Android context.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.managers.StoriesMaker
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ImageToVideoMakerDefinition : Function2<Scope, ParametersHolder, ImageToVideoMaker> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ImageToVideoMaker {
        // The arguments are positional, so their order has to follow the StoriesMaker constructor.
        // The last argument fails if Koin was started without an Android context.
        return StoriesMaker(
            scope.get<EditorSessionHelper>(),
            scope.get<EditorConfig>(),
            scope.get<MediaSizeResolver>(),
            scope.get<MediaResolutionProvider>(),
            scope.get<AspectRatioProvider>(),
            scope.androidContext()
        )
    }
}

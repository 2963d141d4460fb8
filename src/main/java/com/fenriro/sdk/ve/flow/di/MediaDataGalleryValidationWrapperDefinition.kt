/*
 * Koin definition that assembles a MediaDataGalleryValidationWrapper from the Context bound in the
 * scope and two MediaDataGalleryValidator bindings told apart only by their named qualifiers.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object MediaDataGalleryValidationWrapperDefinition : (Scope, ParametersHolder) -> MediaDataGalleryValidationWrapper {

    /**
     * Both validators share one type, so each lookup needs its qualifier: videoDataValidator fills
     * the video slot and imageDataValidator fills the image slot, and a missing or misspelled name
     * makes resolution fail.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): MediaDataGalleryValidationWrapper =
        MediaDataGalleryValidationWrapper(
            appContext = scope.get<Context>(Context::class, null, null),
            videoDataGalleryValidator = scope.get<MediaDataGalleryValidator>(
                MediaDataGalleryValidator::class,
                named("videoDataValidator"),
                null
            ),
            imageDataGalleryValidator = scope.get<MediaDataGalleryValidator>(
                MediaDataGalleryValidator::class,
                named("imageDataValidator"),
                null
            ),
        )
}

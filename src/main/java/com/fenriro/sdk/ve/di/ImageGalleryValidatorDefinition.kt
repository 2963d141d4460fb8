/*
 * Supplies a MediaDataGalleryValidator for images, an ImageGalleryValidator built from the scope's
 * Context; the video validator definition binds this same interface type.
 */
package com.fenriro.sdk.ve.di

import android.content.Context
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.ve.media.ImageGalleryValidator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ImageGalleryValidatorDefinition :
    Function2<Scope, ParametersHolder, MediaDataGalleryValidator> {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        ImageGalleryValidator(scope.get<Context>())
}

/*
 * Supplies a MediaDataGalleryValidator for videos, a VideoGalleryResourceValidator built from the
 * scope's Context; the image validator definition binds this same interface type.
 */
package com.fenriro.sdk.ve.di

import android.content.Context
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.ve.media.VideoGalleryResourceValidator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VideoGalleryResourceValidatorDefinition :
    Function2<Scope, ParametersHolder, MediaDataGalleryValidator> {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        VideoGalleryResourceValidator(scope.get<Context>())
}

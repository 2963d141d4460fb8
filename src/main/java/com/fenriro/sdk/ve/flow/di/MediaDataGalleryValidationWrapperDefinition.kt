package com.fenriro.sdk.ve.flow.di

import ah.a_2
import android.content.Context
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import yg.b_2

internal object MediaDataGalleryValidationWrapperDefinition : (a_2, xg.a_2) -> MediaDataGalleryValidationWrapper {

    /**
     * Both validators have the MediaDataGalleryValidator type and differ only in the string passed
     * with each. Swapping "videoDataValidator" and "imageDataValidator" would swap them without
     * any compile error.
     */
    override fun invoke(scope: a_2, parameters: xg.a_2): MediaDataGalleryValidationWrapper =
        MediaDataGalleryValidationWrapper(
            appContext = scope.f<Context>(Context::class, null, null),
            videoDataGalleryValidator = scope.f<MediaDataGalleryValidator>(
                MediaDataGalleryValidator::class,
                b_2.b("videoDataValidator"),
                null
            ),
            imageDataGalleryValidator = scope.f<MediaDataGalleryValidator>(
                MediaDataGalleryValidator::class,
                b_2.b("imageDataValidator"),
                null
            ),
        )
}

/*
 * Builds an EditorMediaContentLoader from the Android context, a named Long and a
 * MediaDataGalleryValidationWrapper, all resolved from the invoking Koin scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object EditorMediaContentLoaderDefinition :
        Function2<Scope, ParametersHolder, EditorMediaContentLoader> {

    override fun invoke(scope: Scope, params: ParametersHolder): EditorMediaContentLoader {
        // The Long resolves only through the qualifier "minVideoSourceDuration", so a Long
        // registered without that exact name will not match.
        return EditorMediaContentLoader(
            scope.androidContext(),
            scope.get<Long>(named("minVideoSourceDuration")),
            scope.get<MediaDataGalleryValidationWrapper>()
        )
    }
}

/*
 * Supplies a MediaFileNameHelper with no constructor arguments. The scope and parameters are
 * unused, and the single registration keeps one instance.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.core.media.MediaFileNameHelper
import org.koin.core.parameter.ParametersHolder

object MediaFileNameHelperDefinition :
    (Scope, ParametersHolder) -> MediaFileNameHelper {
    override fun invoke(scope: Scope, parameters: ParametersHolder): MediaFileNameHelper =
        MediaFileNameHelper()
}

package com.fenriro.sdk.ve.di

import ah.Scope
import com.fenriro.sdk.core.media.MediaFileNameHelper
import xg.ParametersHolder

object MediaFileNameHelperDefinition :
    (Scope, ParametersHolder) -> MediaFileNameHelper {
    /**
     * Built with no arguments and no scope lookups.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): MediaFileNameHelper =
        MediaFileNameHelper()
}

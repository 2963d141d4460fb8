package com.fenriro.sdk.ve.di

import ah.Scope
import com.fenriro.sdk.ve.processing.FFmpeg
import kg.androidContext
import xg.ParametersHolder

object FFmpegDefinition :
    (Scope, ParametersHolder) -> FFmpeg {
    /**
     * Takes only the Android context; no other binding is looked up.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): FFmpeg =
        FFmpeg(scope.androidContext())
}

package com.fenriro.sdk.ve.di

import ah.Scope
import com.fenriro.sdk.ve.processing.FFprobe
import kg.androidContext
import xg.ParametersHolder

object FFprobeDefinition :
    (Scope, ParametersHolder) -> FFprobe {
    /**
     * Like FFmpeg, built from the Android context alone.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): FFprobe =
        FFprobe(scope.androidContext())
}

/*
 * Creates the FFmpeg wrapper from the Android context held by Koin. As a single, every caller
 * shares one instance.
 */
package com.fenriro.sdk.ve.di

import org.koin.core.scope.Scope
import com.fenriro.sdk.ve.processing.FFmpeg
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

object FFmpegDefinition :
    (Scope, ParametersHolder) -> FFmpeg {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FFmpeg =
        FFmpeg(scope.androidContext())
}

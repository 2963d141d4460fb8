/*
 * Provides the RepeatedAudioMaker as a WavRepeatedAudioMaker bound to the Android context of the
 * resolving scope, so Koin must have been started with androidContext.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import com.fenriro.sdk.veui.domain.WavRepeatedAudioMaker
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RepeatedAudioMakerFactory : (Scope, ParametersHolder) -> RepeatedAudioMaker {
    override fun invoke(scope: Scope, params: ParametersHolder): RepeatedAudioMaker =
        WavRepeatedAudioMaker(scope.androidContext())
}

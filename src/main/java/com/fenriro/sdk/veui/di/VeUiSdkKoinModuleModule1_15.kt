/*
 * Provides the music track feature for a Fragment host as a new SimpleMusicTrackProvider. It is
 * registered as a single named musicTrackProvider, so that name keeps its own instance, separate
 * from the recommended sounds one.
 */
package com.fenriro.sdk.veui.di

import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.SimpleMusicTrackProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_15 : (Scope, ParametersHolder) -> ContentFeatureProvider<TrackData, Fragment> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ContentFeatureProvider<TrackData, Fragment> {
        return SimpleMusicTrackProvider()
    }
}

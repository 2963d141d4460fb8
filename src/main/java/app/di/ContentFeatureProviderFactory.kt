/*
 * Supplies the TrackData content feature provider for Fragments as a new
 * TrackContentFeatureProvider; the module binds it under "musicTrackProvider", so it is a separate
 * instance from the unqualified one PlainInstanceFactory registers.
 */
package app.di

import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import tracks.TrackContentFeatureProvider

internal object ContentFeatureProviderFactory : (Scope, ParametersHolder) -> ContentFeatureProvider<TrackData, Fragment> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ContentFeatureProvider<TrackData, Fragment> =
        TrackContentFeatureProvider()
}

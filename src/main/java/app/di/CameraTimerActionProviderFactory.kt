/*
 * Supplies the camera's timer action provider by binding the CameraTimerActionProvider type to the
 * SDK's HandsFreeTimerActionProvider; as a single definition, one instance is shared per Koin
 * container.
 */
package app.di

import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.domain.HandsFreeTimerActionProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraTimerActionProviderFactory : (Scope, ParametersHolder) -> CameraTimerActionProvider {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraTimerActionProvider =
        HandsFreeTimerActionProvider()
}

/*
 * Supplies the camera mute/mic configuration as three positional boolean flags, creating a new
 * instance on every request because the module registers it as a factory.
 */
package app.di

import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraMuteMicFactory : (Scope, ParametersHolder) -> CameraMuteMicConfig {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraMuteMicConfig =
        CameraMuteMicConfig(
            false,
            false,
            true,
        )
}

/*
 * Supplies the camera configuration with only the maximum video duration set.
 */
package app.di

import com.fenriro.sdk.cameraui.data.CameraConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraConfigFactory : (Scope, ParametersHolder) -> CameraConfig {
    /**
     * The duration works out to 3 * 60 * 1000 = 180,000 milliseconds, and the L suffix makes the
     * product a Long.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraConfig =
        CameraConfig(
            maxVideoDuration = 3 * 60 * 1000L, // 3 min video limit
        )
}

/*
 * Fetches a CameraExposureAnimationProvider from the Koin scope of the given component on each
 * invoke, passing the optional qualifier and parameters through and returning it typed as Any.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectCameraExposureAnimationProvider(
    private val thisInject: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any {
    override fun invoke(): Any = thisInject.getKoinScope().get(CameraExposureAnimationProvider::class, qualifier, parameters)
}

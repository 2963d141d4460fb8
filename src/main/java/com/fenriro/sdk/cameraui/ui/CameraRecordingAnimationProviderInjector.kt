package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a CameraRecordingAnimationProvider from the Koin scope of the given component.
 *
 * @param callbacks - The component whose Koin scope is used.
 */
class CameraRecordingAnimationProviderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<CameraRecordingAnimationProvider> {
    /**
     * Nothing is cached here, so whether callers share one provider depends on how the Koin
     * definition is declared, single or factory.
     */
    override fun invoke(): CameraRecordingAnimationProvider =
        callbacks.getKoinScope().get(CameraRecordingAnimationProvider::class, qualifier, parameters)
}

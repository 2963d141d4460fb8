package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a CameraTimerAnimationProvider from the Koin scope of the given component.
 *
 * @param callbacks - The component whose Koin scope is used.
 */
class CameraTimerAnimationProviderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<CameraTimerAnimationProvider> {
    /**
     * A null qualifier and null parameters resolve the unqualified definition with no injected
     * parameters, and a missing definition makes Koin throw.
     */
    override fun invoke(): CameraTimerAnimationProvider =
        callbacks.getKoinScope().get(CameraTimerAnimationProvider::class, qualifier, parameters)
}

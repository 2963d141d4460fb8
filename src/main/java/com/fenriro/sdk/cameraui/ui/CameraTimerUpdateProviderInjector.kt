package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a CameraTimerUpdateProvider from the Koin scope of the given component.
 *
 * @property callbacks The component whose Koin scope is used.
 * @property qualifier The qualifier of the requested definition.
 * @property parameters The parameters passed to the definition.
 */
class CameraTimerUpdateProviderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<CameraTimerUpdateProvider> {
    /**
     * The scope is taken from the component when invoked, not at construction, so each lookup uses
     * the component's scope as it is at that time.
     */
    override fun invoke(): CameraTimerUpdateProvider =
        callbacks.getKoinScope().get(CameraTimerUpdateProvider::class, qualifier, parameters)
}

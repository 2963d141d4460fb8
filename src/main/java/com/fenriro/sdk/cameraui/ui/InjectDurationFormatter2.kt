/*
 * Resolves a DurationFormatter from the Koin scope of the given component whenever invoked,
 * passing the qualifier and parameter producer unchanged and returning the instance as Any.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.data.DurationFormatter
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectDurationFormatter2(
    private val thisInject: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any {
    override fun invoke(): Any = thisInject.getKoinScope().get(DurationFormatter::class, qualifier, parameters)
}

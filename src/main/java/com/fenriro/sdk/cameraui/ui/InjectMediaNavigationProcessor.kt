/*
 * Fetches a MediaNavigationProcessor from the Koin scope of the given component each time it is
 * invoked, passing the qualifier and parameters through and returning it as Any.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectMediaNavigationProcessor(
    private val thisInject: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any {
    override fun invoke(): Any = thisInject.getKoinScope().get(MediaNavigationProcessor::class, qualifier, parameters)
}

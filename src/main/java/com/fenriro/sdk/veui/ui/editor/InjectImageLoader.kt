/*
 * Defers a Koin lookup of ImageLoader until invoked, resolving it from the component's own scope.
 */
package com.fenriro.sdk.veui.ui.editor

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [ImageLoader] from the Koin scope of the given component
 * @see Scope.get
 */
private class InjectImageLoader(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ImageLoader {
    /**
     * Like the scope, the qualifier and parameters are applied on each call, and passing null for
     * both asks for the plain unqualified definition.
     */
    override fun invoke(): ImageLoader = callbacks.getKoinScope().get(
        qualifier = qualifier,
        parameters = parameters
    )
}
